package com.f1j.data.handler;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Group;

/**
 * Text whose fields start at fixed character positions.
 */
public class PositionalText extends Text
{
	private int[] dataPositions = new int[0];

	public PositionalText(Group group)
	{
		super(group);
	}

	public short getType()
	{
		return 4;
	}

	/**
	 * The character position each field starts at, in order.
	 */
	public void setDataPositions(int[] positions)
	{
		// Kept as given, not copied. A position not above the one before gives an empty field.
		dataPositions = positions;
	}

	public int[] getDataPositions()
	{
		return dataPositions;
	}

	/** Takes the field positions of another positional handler as well. */
	public void copySettings(Text other)
	{
		super.copySettings(other);
		if (other instanceof PositionalText)
			dataPositions = ((PositionalText) other).dataPositions;
	}

	public void write(ModelOutput out) throws Exception
	{
		super.write(out);
		out.writeCount(dataPositions.length);
		for (int i = 0; i < dataPositions.length; i++)
			out.writeInt(dataPositions[i]);
	}

	public void read(BiffSheetReader in) throws Exception
	{
		super.read(in);
		// The count comes first, then that many positions, the order write uses.
		dataPositions = new int[in.readCount()];
		for (int i = 0; i < dataPositions.length; i++)
			dataPositions[i] = in.readInt();
	}

	/**
	 * A field runs from its position to the next field's; text before the first position is not
	 * a field. Without positions the whole line is one field. Fields are trimmed.
	 */
	protected String[] splitLine(String line)
	{
		int[] positions = dataPositions == null || dataPositions.length == 0 ? new int[] { 0 } : dataPositions;
		String[] fields = new String[positions.length];
		for (int i = 0; i < positions.length; i++)
		{
			// Positions past the line's end give empty fields, so every line yields as many fields
			// as positions: {0,5,10} on "abcdefg" gives abcde, fg and an empty field.
			int start = Math.min(positions[i], line.length());
			int end = i + 1 < positions.length ? Math.min(Math.max(positions[i + 1], start), line.length()) : line.length();
			fields[i] = line.substring(start, end).trim();
		}
		return fields;
	}
}
