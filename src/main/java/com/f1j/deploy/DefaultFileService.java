/*
 * The public operations each turn their arguments into name and value pairs and pass them to call,
 * which builds a SOAP envelope, posts it to the profile's service URL and returns the texts of the
 * answer. profile and session are the shared state. login sets the profile and drops the session,
 * then connect must run to get a session id, and every later call carries that id in the header.
 * Without login, call throws ServiceException before anything is sent.
 */
package com.f1j.deploy;

import com.f1j.deploy.profile.ServerProfileBase;
import com.quavivan.util.F1Exception;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Calls the file service of the report server named by the server profile, with SOAP messages
 * over HTTP. Each operation is an element in the body whose children are its arguments; the
 * answer's "return" elements are its results. connect logs in and keeps the session id, which
 * goes in the header of every later call. A fault from the server becomes a LocalizedException
 * with the fault's code, a failure to reach the server a RemoteException, and an answer that
 * cannot be understood a ServiceException.
 */
public class DefaultFileService implements RemoteFileService
{
	/**
	 * Used both to build the envelope parts and to find Body and Fault in the answer.
	 */
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private ServerProfileBase profile;
	/**
	 * Session id from the last successful connect; null before that and after login, and then
	 * requests go out with no header element.
	 */
	private String session;

	public void login(ServerProfileBase profile)
	{
		this.profile = profile;
		session = null;
	}

	public String getVolume()
	{
		return profile == null ? null : profile.getVolume();
	}

	public void connect() throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		// Cleared first so the login request itself carries no old session header; if login fails,
		// session stays null.
		session = null;
		List result = call("login", new String[] { "user", profile.getUser(), "password", profile.getPassword(), "volume", profile.getVolume() });
		// login must answer with exactly one return element, whose text is the session id; zero or
		// several is a ServiceException.
		if (result.size() != 1)
			throw new ServiceException("login");
		session = (String) result.get(0);
	}

	public List listFolder(String path) throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		return call("listFolder", new String[] { "path", path });
	}

	public void createFolder(String folderName) throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		call("createFolder", new String[] { "path", folderName });
	}

	public void moveFile(String from, String to) throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		call("moveFile", new String[] { "from", from, "to", to });
	}

	public void uploadFile(String path, byte[] data, boolean isTxt, boolean multilingual) throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		// The file bytes travel as Base64 text in the data element; the two flags are sent as the
		// strings true or false.
		call("uploadFile", new String[] { "path", path, "data", Base64.getEncoder().encodeToString(data), "text", String.valueOf(isTxt), "multilingual", String.valueOf(multilingual) });
	}

	public boolean fileExists(String name) throws ServiceException, RemoteException, F1Exception, LocalizedException
	{
		List result = call("fileExists", new String[] { "path", name });
		// True only when there is exactly one return and its text is exactly true; an empty answer
		// means false.
		return result.size() == 1 && "true".equals(result.get(0));
	}

	/**
	 * Sends the operation with its arguments (name, value pairs) and returns the texts of the
	 * answer's return elements.
	 */
	List call(String operation, String[] arguments) throws ServiceException, RemoteException, LocalizedException
	{
		if (profile == null)
			throw new ServiceException("no server profile");
		byte[] request;
		try
		{
			Document message = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element envelope = message.createElementNS(SOAP_NS, "soapenv:Envelope");
			message.appendChild(envelope);
			if (session != null)
			{
				Element header = message.createElementNS(SOAP_NS, "soapenv:Header");
				envelope.appendChild(header);
				Element id = message.createElement("session");
				id.setTextContent(session);
				header.appendChild(id);
			}
			Element body = message.createElementNS(SOAP_NS, "soapenv:Body");
			envelope.appendChild(body);
			// Operation and argument elements have no namespace; only the envelope parts are in
			// SOAP_NS.
			Element op = message.createElement(operation);
			body.appendChild(op);
			// Arguments are read as pairs, so a trailing name without a value is dropped; {"path",
			// null} yields an empty path element.
			for (int i = 0; i+1 < arguments.length; i += 2)
			{
				Element argument = message.createElement(arguments[i]);
				argument.setTextContent(arguments[i+1] == null ? "" : arguments[i+1]);
				op.appendChild(argument);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(message), new StreamResult(bytes));
			request = bytes.toByteArray();
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}

		byte[] response;
		int status;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(profile.getServiceUrl()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\""+operation+"\"");
			OutputStream out = connection.getOutputStream();
			try
			{
				out.write(request);
			}
			finally
			{
				out.close();
			}
			status = connection.getResponseCode();
			// For HTTP 400 and above the body comes from the error stream, since a SOAP fault
			// arrives with an error status and must still be parsed; no stream at all ends in
			// RemoteException.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				throw new RemoteException("HTTP "+status);
			try
			{
				response = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// Any I/O failure while sending or receiving becomes a RemoteException with the same
			// message.
			throw new RemoteException(e.getMessage(), e);
		}

		Element body;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this parser feature an answer containing a DOCTYPE fails to parse and ends as a
			// ServiceException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setNamespaceAware(true);
			Document answer = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(response));
			NodeList bodies = answer.getElementsByTagNameNS(SOAP_NS, "Body");
			if (bodies.getLength() != 1)
				throw new ServiceException("no body in answer");
			body = (Element) bodies.item(0);
		}
		catch (ServiceException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ServiceException(e);
		}
		NodeList faults = body.getElementsByTagNameNS(SOAP_NS, "Fault");
		// The fault is checked before the status, so a server error with a fault body becomes a
		// LocalizedException with its code, which SessionHolder reads to reconnect on NoSession.
		if (faults.getLength() > 0)
		{
			Element fault = (Element) faults.item(0);
			throw new LocalizedException(childText(fault, "faultcode"), childText(fault, "faultstring"));
		}
		// An error status with no fault in the body is a RemoteException.
		if (status >= 400)
			throw new RemoteException("HTTP "+status);
		List result = new ArrayList();
		// Collects return elements at any depth in the body, in document order, matched by their
		// unprefixed tag name.
		NodeList returns = body.getElementsByTagName("return");
		for (int i = 0; i < returns.getLength(); i++)
			result.add(returns.item(i).getTextContent());
		return result;
	}

	private static String childText(Element parent, String name)
	{
		// Looks only at direct children, comparing the local name or, for nodes without one, the
		// node name; the first match wins and its text is trimmed, and no match gives an empty
		// string.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String local = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			if (name.equals(local))
				return child.getTextContent().trim();
		}
		return "";
	}
}
