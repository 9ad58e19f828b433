package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.ss.report.ReportParameter;
import com.f1j.swing.engine.ss.JBook;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.Test;

public class BookExportTest
{
	/** The full page shows formats (bold, merged cells as one); the data-only one plain values. */
	@Test
	public void htmlFullAndDataOnly() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1.5);
		book.setText(1, 0, "a<b");
		CellFormat bold = book.getCellFormat(0, 0, 0, 0);
		bold.font().setBold(true);
		book.setCellFormat(bold, 0, 0, 0, 0);
		// Merging row 1 over columns 0 to 1 is what gives the text cell colspan 2.
		CellFormat merge = book.getCellFormat(1, 0, 1, 1);
		merge.setMergeCells(true);
		book.setCellFormat(merge, 1, 0, 1, 1);

		HTMLWriter writer = new HTMLWriter();
		// With flags 509 the output carries styles and spans; with flags 0 it has plain cells, as
		// the checks below show.
		writer.setFlags(509);
		StringWriter full = new StringWriter();
		writer.write(book.getBook(), full);
		assertTrue(full.toString().contains("<td style=\"text-align:right;font-weight:bold\">1.5</td>"));
		// The "<" in the text must come out as &lt;.
		assertTrue(full.toString().contains("<td colspan=\"2\" rowspan=\"1\" style=\"text-align:left\">a&lt;b</td></tr>"));

		writer.setFlags(0);
		StringWriter data = new StringWriter();
		writer.write(book.getBook(), data);
		// Row 0 is written two cells wide, the second cell empty.
		assertTrue(data.toString().contains("<tr><td>1.5</td><td></td></tr>"));
		assertFalse(data.toString().contains("bold"));
	}

	/** A book written to a URL is posted to the write servlet of that host, and read from the URL. */
	@Test
	public void writeUrlPostsToServlet() throws Exception
	{
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final String[] request = new String[1];
		// Port 0 takes any free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// POST is the upload; any other method serves the last posted body back.
			if (exchange.getRequestMethod().equals("POST"))
			{
				request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
				exchange.getRequestBody().transferTo(body);
				// A length of -1 means the response has no body.
				exchange.sendResponseHeaders(200, -1);
			}
			else
			{
				// the book posted is served back at its own URL
				exchange.sendResponseHeaders(200, body.size());
				exchange.getResponseBody().write(body.toByteArray());
			}
			exchange.close();
		});
		server.start();
		JBook back = new JBook();
		try
		{
			JBook book = new JBook();
			book.setNumber(0, 0, 42);
			book.setFormula(1, 0, "A1+1");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dir/book.vts";
			// The upload goes to /servlet/f1j_writeurl on the same host, with the path as the file
			// parameter, not to the URL itself.
			book.writeURL(url, (short) 17);
			// readURL returns the format it read, the 17 that was written.
			assertEquals(17, back.readURL(url));
		}
		finally
		{
			// Stopped in finally so a failed assertion does not leave the port held.
			server.stop(0);
		}
		assertEquals("POST /servlet/f1j_writeurl?file=/dir/book.vts", request[0]);
		// The formula comes back and is recalculated: 42 + 1 = 43.
		assertEquals(43, back.getNumber(1, 0), 0);
	}

	/** Format 7 lists the book's parameter names with their values; format 8 the parameters too, with the names' values. */
	@Test
	public void parameterFiles() throws Exception
	{
		JBook book = new JBook();
		((BookImpl) book.getBook()).getReportParameterCollection().factory("Region", ReportParameter.EType.EString, "West", false, false, false, true);
		// A defined name holding the constant 0.07, which both formats write as a Double.
		book.setDefinedName("Rate", "0.07", true, false, (short) 3);
		String seven = new String(book.writeParametersFileToBlob((short) 7), "UTF-8");
		assertTrue(seven.contains("<Simple Name=\"Rate\" Type=\"Double\"><ActualValue>0.07</ActualValue></Simple>"));
		// Format 7 lists defined names only, so the report parameter Region is absent.
		assertFalse(seven.contains("Region"));
		String eight = new String(book.writeParametersFileToBlob((short) 8), "UTF-8");
		assertTrue(eight.contains("<Simple Alias=\"Region\" Name=\"Region\"><DefaultValue>West</DefaultValue></Simple>"));
		// a parameter of a defined name holding a constant takes that value
		assertTrue(eight.contains("<Simple Alias=\"Rate\" Name=\"Rate\" Type=\"Double\"><DefaultValue>0.07</DefaultValue></Simple>"));
	}

	/** Data-pipes properties given when a native book is opened add its spreadsheet parameters. */
	@Test
	public void dataPipesOverrideOnOpen() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		Properties overrides = new Properties();
		// The "ssparam." prefix names a spreadsheet parameter and ".type" sets its type, so
		// "number" gives EDouble.
		overrides.setProperty("ssparam.Rate", "7");
		overrides.setProperty("ssparam.Rate.type", "number");
		JBook back = new JBook();
		// The overrides apply on read; the book that was written had no parameter named Rate.
		ReadResults results = back.read(new ByteArrayInputStream(book.writeToBlob()), new ReadParams().setDataPipesOverrideProperties(overrides));
		assertTrue(results.dataPipesOverridden);
		ReportParameter rate = ((BookImpl) back.getBook()).getReportParameterCollection().findParameter("Rate");
		assertEquals("7", rate.getDefaultValue());
		assertEquals(ReportParameter.EType.EDouble, rate.getType());
	}
}
