package com.f1j.data.handler;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Group;

import java.util.ArrayList;

/**
 * Text whose fields are separated by delimiter characters; a field may be enclosed in the text
 * qualifier.
 */
public class DelimitedText extends Text
{
	private String delimiters = "\t";
	private boolean consecutiveAsOne;
	private char textQualifier = '"';

	public DelimitedText(Group group)
	{
		super(group);
	}

	public short getType()
	{
		return 2;
	}

	public void setDelimiters(String delimiters)
	{
		this.delimiters = delimiters;
	}

	public String getDelimiters()
	{
		return delimiters;
	}

	public void setTreatConsecutiveDelimitersAsOne(boolean asOne)
	{
		consecutiveAsOne = asOne;
	}

	public boolean isTreatConsecutiveDelimitersAsOne()
	{
		return consecutiveAsOne;
	}

	public void setTextQualifier(char qualifier)
	{
		textQualifier = qualifier;
	}

	public char getTextQualifier()
	{
		return textQualifier;
	}

	/** Takes the delimiters and text qualifier of another delimited handler as well. */
	public void copySettings(Text other)
	{
		super.copySettings(other);
		if (other instanceof DelimitedText)
		{
			DelimitedText delimited = (DelimitedText) other;
			delimiters = delimited.delimiters;
			consecutiveAsOne = delimited.consecutiveAsOne;
			textQualifier = delimited.textQualifier;
		}
	}

	public void write(ModelOutput out) throws Exception
	{
		super.write(out);
		out.writeString(delimiters);
		out.writeByte((byte) (consecutiveAsOne ? 1 : 0));
		// Stored as a 16-bit char; 0 means no qualifier, which splitLine treats as quoting off.
		out.writeShort((short) textQualifier);
	}

	public void read(BiffSheetReader in) throws Exception
	{
		super.read(in);
		delimiters = in.readString();
		consecutiveAsOne = in.readByte() != 0;
		textQualifier = (char) in.readShort();
	}

	/**
	 * Splits at any of the delimiter characters. A field that starts with the text qualifier runs
	 * to the closing qualifier (a doubled qualifier inside stands for one) and may hold
	 * delimiters; with consecutive delimiters as one, empty fields between delimiters are dropped.
	 */
	protected String[] splitLine(String line)
	{
		// Null or empty delimiters fall back to tab.
		String delims = delimiters == null || delimiters.length() == 0 ? "\t" : delimiters;
		ArrayList fields = new ArrayList();
		StringBuffer field = new StringBuffer();
		int i = 0;
		int n = line.length();
		while (true)
		{
			field.setLength(0);
			if (textQualifier != 0 && i < n && line.charAt(i) == textQualifier)
			{
				for (i++; i < n; i++)
				{
					char c = line.charAt(i);
					if (c == textQualifier)
					{
						// A doubled qualifier: the first is skipped and the second appended, so
						// "a""b" gives a"b. A qualifier never closed runs to the line's end.
						if (i + 1 < n && line.charAt(i + 1) == textQualifier)
							i++;
						else
						{
							i++;
							break;
						}
					}
					field.append(c);
				}
				// Text after the closing qualifier is kept up to the next delimiter: "ab"c,d gives
				// abc and d.
				while (i < n && delims.indexOf(line.charAt(i)) < 0)
					field.append(line.charAt(i++));
			}
			else
			{
				while (i < n && delims.indexOf(line.charAt(i)) < 0)
					field.append(line.charAt(i++));
			}
			// With consecutiveAsOne, an empty field is dropped unless it is the first or ends the
			// line: ",a,,b," gives "", a, b, "".
			if (!(consecutiveAsOne && field.length() == 0 && i < n && fields.size() > 0))
				fields.add(field.toString());
			if (i >= n)
				break;
			// Steps over the delimiter that ended the field; a trailing delimiter thus adds one
			// empty field.
			i++;
			if (consecutiveAsOne)
				while (i < n && delims.indexOf(line.charAt(i)) >= 0)
					i++;
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}
}
