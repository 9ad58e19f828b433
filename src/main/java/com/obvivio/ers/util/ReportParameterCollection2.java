/*
 * Collects report parameters by name and serializes them to a stream as XML. Parameters live in an
 * OrderedMap, so output follows the order they were added. write sends a numeric header, then the
 * document from buildDocument, which wraps writeParameters' output in MetaData and
 * ReportParameters elements. writeParameters emits ungrouped parameters in place. At the first
 * member of each group it emits a Group element holding every member of that group, so later
 * members are not repeated.
 */
package com.obvivio.ers.util;

import com.obvivio.util.OrderedMap;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class ReportParameterCollection2
  implements AcReportParameterCollection_8
{
  /**
   * Keys are parameter names; values are AcReportParameterImpl instances, which the writers cast
   * to.
   */
  private final OrderedMap parameters = new OrderedMap();

  public ReportParameter2 addReportParameter(String paramString, int paramInt)
  {
    // Removing first moves a re-added name to the end of the order; put alone would replace the
    // value in its old position.
    if (findParameter(paramString) != null)
    {
      this.parameters.remove(paramString);
    }
    AcReportParameterImpl localAcReportParameterImpl = new AcReportParameterImpl(paramString, paramInt);

    this.parameters.put(paramString, localAcReportParameterImpl);

    return localAcReportParameterImpl;
  }

  // Header written in front of the XML payload.
  public static byte[] getHeaderBytes()
  {
    // Stays null only if UTF-8 encoding fails, which the Java platform's required UTF-8 support
    // makes unexpected.
    byte[] arrayOfByte = null;
    try
    {
      // Yields the constant's decimal digits as single-byte characters, with no separator before
      // the XML.
      arrayOfByte = Long.toString(4294901762L).getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
    }
    return arrayOfByte;
  }

  public void write(OutputStream paramOutputStream)
    throws TransformerException, ParserConfigurationException, IOException
  {
    // The header goes straight to the stream before the transformer writes, so it always precedes
    // the XML.
    paramOutputStream.write(getHeaderBytes());

    Transformer localTransformer = TransformerFactory.newInstance().newTransformer();

    // No XML declaration is emitted, so the root element's text follows the header bytes directly.
    localTransformer.setOutputProperty("omit-xml-declaration", "yes");
    localTransformer.setOutputProperty("encoding", "UTF-8");

    localTransformer.transform(new DOMSource(buildDocument()), new StreamResult(new BufferedOutputStream(paramOutputStream)));

    paramOutputStream.flush();
  }

  private ReportParameter2 findParameter(String paramString)
  {
    return (ReportParameter2)this.parameters.get(paramString);
  }

  public static final boolean equalsNullSafe(String paramString1, String paramString2)
  {
    // The identity check handles two nulls or the same instance before any normalization.
    if (paramString1 == paramString2) {
      return true;
    }
    // Empty strings count as null, so ("", null) is true, while ("a", "") falls through to false.
    if ((paramString1 != null) && (paramString1.length() < 1)) paramString1 = null;
    if ((paramString2 != null) && (paramString2.length() < 1)) paramString2 = null;
    if (paramString1 == paramString2) {
      return true;
    }
    if ((paramString1 != null) && (paramString2 != null))
    {
      return paramString1.equals(paramString2);
    }

    return false;
  }

  private AcReportParameterImpl[] getParametersInGroup(String paramString)
  {
    // Starts empty and grows by one per match, keeping map order; no match returns a zero-length
    // array, not null.
    AcReportParameterImpl[] localObject = new AcReportParameterImpl[0];

    Iterator localIterator = this.parameters.keySet().iterator();
    while (localIterator.hasNext())
    {
      AcReportParameterImpl localAcReportParameterImpl = (AcReportParameterImpl)this.parameters.get(localIterator.next());
      // Matching uses equalsNullSafe, so a group named "" and a null group fall together.
      if (equalsNullSafe(localAcReportParameterImpl.getGroupName(), paramString))
      {
        AcReportParameterImpl[] arrayOfAcReportParameterImpl = new AcReportParameterImpl[localObject.length + 1];
        System.arraycopy(localObject, 0, arrayOfAcReportParameterImpl, 0, localObject.length);
        arrayOfAcReportParameterImpl[localObject.length] = localAcReportParameterImpl;
        localObject = arrayOfAcReportParameterImpl;
      }
    }
    return localObject;
  }

  private Document buildDocument()
    throws ParserConfigurationException
  {
    DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder localDocumentBuilder = localDocumentBuilderFactory.newDocumentBuilder();
    Document localDocument = localDocumentBuilder.newDocument();

    Element localElement1 = localDocument.createElement("MetaData");
    localElement1.setAttribute("Type", "Parameter");
    localElement1.setAttribute("Version", "2.0");
    localDocument.appendChild(localElement1);

    Element localElement2 = localDocument.createElement("ReportParameters");
    localElement1.appendChild(localElement2);

    // Parameters are written into a fragment, then its children move under ReportParameters in one
    // append.
    DocumentFragment localDocumentFragment = localDocument.createDocumentFragment();
    writeParameters(localDocumentFragment);
    localElement2.appendChild(localDocumentFragment);

    return localDocument;
  }

  // Returns true if the group name was already present, otherwise records it.
  private static boolean addGroupName(ArrayList paramArrayList, String paramString)
  {
    // Linear scan with the same null-and-empty rule, so "" finds an earlier null entry.
    int i = 0;
    int j = paramArrayList.size();
    while (i < j)
    {
      if (equalsNullSafe(paramString, (String)paramArrayList.get(i)))
        return true;
      i++;
    }
    // Recorded only on first sight, so the caller writes each group once.
    paramArrayList.add(paramString);
    return false;
  }

  private void writeParameters(DocumentFragment paramDocumentFragment)
  {
    ArrayList localArrayList = new ArrayList();
    int i = this.parameters.size();
    Iterator localIterator = this.parameters.keySet().iterator();
    while (localIterator.hasNext())
    {
      AcReportParameterImpl localAcReportParameterImpl = (AcReportParameterImpl)this.parameters.get(localIterator.next());

      if (localAcReportParameterImpl.hasGroup())
      {
        // False means this is the group's first member, so the whole group is written at this
        // member's position.
        if (!addGroupName(localArrayList, localAcReportParameterImpl.getGroupName()))
        {
          AcReportParameterImpl[] arrayOfAcReportParameterImpl = getParametersInGroup(localAcReportParameterImpl.getGroupName());

          // Group Name comes from this first member; members matched through equalsNullSafe can
          // differ only between null and "".
          Element localElement = paramDocumentFragment.getOwnerDocument().createElement("Group");
          localElement.setAttribute("Name", localAcReportParameterImpl.getGroupName());
          paramDocumentFragment.appendChild(localElement);

          DocumentFragment localDocumentFragment = paramDocumentFragment.getOwnerDocument().createDocumentFragment();
          writeParameterArray(localDocumentFragment, arrayOfAcReportParameterImpl);
          localElement.appendChild(localDocumentFragment);
        }
      }
      else
      {
        // Each ungrouped parameter gets its own fragment, appended in map order.
        DocumentFragment localDocumentFragment = paramDocumentFragment.getOwnerDocument().createDocumentFragment();
        localAcReportParameterImpl.toXml(localDocumentFragment);
        paramDocumentFragment.appendChild(localDocumentFragment);
      }
    }
  }

  private void writeParameterArray(DocumentFragment paramDocumentFragment, AcReportParameterImpl[] paramArrayOfAcReportParameterImpl)
  {
    // Null or empty arrays write nothing.
    if ((paramArrayOfAcReportParameterImpl == null) || (paramArrayOfAcReportParameterImpl.length <= 0)) return;

    Document localDocument = paramDocumentFragment.getOwnerDocument();

    for (int i = 0; i < paramArrayOfAcReportParameterImpl.length; i++)
    {
      DocumentFragment localDocumentFragment = localDocument.createDocumentFragment();
      paramArrayOfAcReportParameterImpl[i].toXml(localDocumentFragment);
      paramDocumentFragment.appendChild(localDocumentFragment);
    }
  }
}
