/*
 * STAND-IN, not the product: a plain replacement of a report server's file service, so that the
 * deploy client (com.f1j.deploy.DefaultFileService) can run where no report server can be had.
 * It answers the same SOAP-over-HTTP calls (login, listFolder, createFolder, moveFile,
 * uploadFile, fileExists) at http://localhost:<port>/fileservice and keeps the volume's folders
 * and files under a local directory. Any user name logs in; it binds to the loopback address only.
 * Run: java com.f1j.deploy.stub.FileServiceServer <directory> <port>
 */
package com.f1j.deploy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class FileServiceServer
{
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final File root;
	private final Set sessions = new HashSet();
	private HttpServer server;

	public FileServiceServer(File root)
	{
		this.root = root;
	}

	/**
	 * Starts serving on the port (0 picks a free one); returns the port.
	 */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fileservice", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * Ends every session, as a server restart would.
	 */
	public synchronized void dropSessions()
	{
		sessions.clear();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		int status = 200;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element body = (Element) request.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			Element op = firstElement(body);
			List result = run(op.getLocalName() != null ? op.getLocalName() : op.getNodeName(), op, request);
			StringBuilder returns = new StringBuilder();
			for (int i = 0; i < result.size(); i++)
				returns.append("<return>").append(escape((String) result.get(i))).append("</return>");
			answer = "<"+op.getNodeName()+"Response>"+returns+"</"+op.getNodeName()+"Response>";
		}
		catch (Fault f)
		{
			status = 500;
			answer = "<soapenv:Fault><faultcode>"+f.code+"</faultcode><faultstring>"+escape(f.getMessage())+"</faultstring></soapenv:Fault>";
		}
		catch (Exception e)
		{
			status = 500;
			answer = "<soapenv:Fault><faultcode>Server</faultcode><faultstring>"+escape(String.valueOf(e.getMessage()))+"</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\""+SOAP_NS+"\"><soapenv:Body>"+answer+"</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized List run(String operation, Element op, Document request) throws Exception
	{
		List result = new ArrayList();
		if (operation.equals("login"))
		{
			if (arg(op, "user").length() == 0)
				throw new Fault("LoginFailed", "no user");
			String id = UUID.randomUUID().toString();
			sessions.add(id);
			result.add(id);
			return result;
		}
		Node header = request.getElementsByTagNameNS(SOAP_NS, "Header").item(0);
		String session = header == null ? "" : ((Element) header).getTextContent().trim();
		if (!sessions.contains(session))
			throw new Fault("NoSession", "no session");
		if (operation.equals("listFolder"))
		{
			File folder = resolve(arg(op, "path"));
			if (!folder.isDirectory())
				throw new Fault("NotFound", arg(op, "path"));
			String[] names = folder.list();
			java.util.Arrays.sort(names);
			for (int i = 0; i < names.length; i++)
				result.add(new File(folder, names[i]).isDirectory() ? names[i]+"/" : names[i]);
		}
		else if (operation.equals("createFolder"))
		{
			File folder = resolve(arg(op, "path"));
			if (!folder.isDirectory() && !folder.mkdirs())
				throw new Fault("Failed", arg(op, "path"));
		}
		else if (operation.equals("moveFile"))
		{
			File from = resolve(arg(op, "from"));
			File to = resolve(arg(op, "to"));
			if (!from.exists())
				throw new Fault("NotFound", arg(op, "from"));
			to.getParentFile().mkdirs();
			Files.move(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		else if (operation.equals("uploadFile"))
		{
			File file = resolve(arg(op, "path"));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Base64.getDecoder().decode(arg(op, "data")));
		}
		else if (operation.equals("fileExists"))
			result.add(String.valueOf(resolve(arg(op, "path")).exists()));
		else
			throw new Fault("NoOperation", operation);
		return result;
	}

	/**
	 * The file under the root for a "/" path; a path that leads outside the root is refused.
	 */
	private File resolve(String path) throws Exception
	{
		File file = new File(root, path.replace('/', File.separatorChar)).getCanonicalFile();
		String top = root.getCanonicalPath();
		if (!file.getPath().equals(top) && !file.getPath().startsWith(top+File.separator))
			throw new Fault("BadPath", path);
		return file;
	}

	private static Element firstElement(Element parent)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return (Element) child;
		throw new IllegalArgumentException("empty body");
	}

	private static String arg(Element op, String name)
	{
		for (Node child = op.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && name.equals(child.getNodeName()))
				return child.getTextContent();
		return "";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static class Fault extends Exception
	{
		final String code;

		Fault(String code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception
	{
		File dir = new File(args.length > 0 ? args[0] : "fileservice");
		dir.mkdirs();
		int port = new FileServiceServer(dir).start(args.length > 1 ? Integer.parseInt(args[1]) : 8900);
		System.out.println("file service stand-in on port "+port+", files under "+dir.getAbsolutePath());
	}
}
