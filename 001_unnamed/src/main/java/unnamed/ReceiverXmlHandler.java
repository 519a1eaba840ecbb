/*
 * Reads and writes the receivers XML for an XmlFileStore. As a SAX handler, a receiver start tag
 * builds a ReplicationSettings from its attributes, traffic-limits and traffic-limit tags build a
 * ClockSource and TimeSlots, and contact tags attach Contacts to the current receiver. End tags
 * then link each slot into its list, the list into the receiver, and the receiver into the store.
 * writeXml walks the store's entries and emits the same element and attribute names through a SAX
 * serializer, so the two halves must change together.
 */
package unnamed;

import java.io.Writer;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class ReceiverXmlHandler extends DefaultHandler
{
	/**
	 * The receiver most recently opened by a start tag; contact tags and the traffic-limits end
	 * tag attach to it, so they must come after a receiver start tag.
	 */
	private AbstractSettings receiver;
	private ClockSource trafficLimits;
	private TimeSlot trafficLimit;
	private final XmlFileStore receiverStore;

	ReceiverXmlHandler(XmlFileStore store)
	{
		receiverStore = store;
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		String element = localName;
		// Parsers that are not namespace aware report an empty local name, so the qualified name
		// is used instead.
		if("".equals(localName))
		{
			element = qName;
		}

		if("receiver".equals(element))
		{
			receiver = new ReplicationSettings(receiverStore);
			for(int i = 0; atts != null && i < atts.getLength(); i++)
			{
				// Attributes are matched by qualified name; unknown names are ignored, and an
				// absent attribute leaves its setter uncalled.
				String name = atts.getQName(i);
				if("home".equals(name))
				{
					receiver.setLabel(atts.getValue(i));
				}
				else if("replication-username".equals(name))
				{
					receiver.setReplicationUsername(atts.getValue(i));
				}
				else if("replication-password".equals(name))
				{
					// Secret values go through StringUtil.decodeText here and
					// StringUtil.encodeText in writeXml, so the file holds the encoded form.
					receiver.setReplicationPassword(StringUtil.decodeText(atts.getValue(i)));
				}
				else if("alias".equals(name))
				{
					receiver.setDescription(atts.getValue(i));
				}
				else if("useSSL".equals(name))
				{
					// A flag is true only for Y in either case; any other value, including N or
					// empty, gives false.
					receiver.setUseSsl("Y".equalsIgnoreCase(atts.getValue(i)));
				}
				else if("enable".equals(name))
				{
					receiver.setEnabled("Y".equalsIgnoreCase(atts.getValue(i)));
				}
				else if("connect-mode".equals(name))
				{
					// Numeric attributes are parsed directly, so a malformed number throws
					// NumberFormatException out of startElement and ends the parse.
					receiver.setConnectMode(Byte.parseByte(atts.getValue(i)));
				}
				else if("listen-host".equals(name))
				{
					receiver.setListenHost(atts.getValue(i));
				}
				else if("listen-port".equals(name))
				{
					receiver.setListenPort(Integer.parseInt(atts.getValue(i)));
				}
				else if("max-back-log".equals(name))
				{
					receiver.setMaxBackLog(Integer.parseInt(atts.getValue(i)));
				}
				else if("compress-stream".equals(name))
				{
					receiver.setCompressStream("Y".equalsIgnoreCase(atts.getValue(i)));
				}
				else if("window-size".equals(name))
				{
					receiver.setWindowSize(Integer.parseInt(atts.getValue(i)));
				}
				else if("block-size".equals(name))
				{
					receiver.setBlockSize(Integer.parseInt(atts.getValue(i)));
				}
				else if("active-mode".equals(name))
				{
					receiver.setActiveMode("Y".equalsIgnoreCase(atts.getValue(i)));
				}
				else if("proxy-host".equals(name))
				{
					receiver.setProxyHost(atts.getValue(i));
				}
				else if("proxy-port".equals(name))
				{
					receiver.setProxyPort(Integer.parseInt(atts.getValue(i)));
				}
				else if("proxy-type".equals(name))
				{
					receiver.setProxyType(atts.getValue(i));
				}
				else if("proxy-user".equals(name))
				{
					receiver.setProxyUser(atts.getValue(i));
				}
				else if("proxy-password".equals(name))
				{
					receiver.setProxyPassword(StringUtil.decodeText(atts.getValue(i)));
				}
				else if("ssl-keystore-path".equals(name))
				{
					receiver.setSslKeystorePath(atts.getValue(i));
				}
				else if("ssl-keystore-passphrase".equals(name))
				{
					receiver.setSslKeystorePassphrase(StringUtil.decodeText(atts.getValue(i)));
				}
				else if("timeout".equals(name))
				{
					// a stored timeout of 30000 is read as 360000
					long tmp1 = 30000;
					long tmp2 = 360000;
					long tmp3 = Long.parseLong(atts.getValue(i));
					// writeXml writes back getTimeout, so after one load and save a stored 30000
					// is written as 360000; any other value passes through unchanged.
					receiver.setTimeout((tmp1 == tmp3) ? tmp2 : tmp3);
				}
				else if("next-sync-log-file-seq".equals(name)) {
					// The next-sync-log-file-seq attribute is kept through setRetryCount and
					// written back from getRetryCount, so that pairing must hold both ways; values
					// outside the short range fail to parse.
					receiver.setRetryCount(Short.parseShort(atts.getValue(i)));
				}
			}
		}
		else if("traffic-limits".equals(element))
		{
			// A fresh list per traffic-limits tag; it replaces the receiver's list only at the end
			// tag.
			trafficLimits = new ClockSource();
		}
		else if("traffic-limit".equals(element))
		{
			trafficLimit = new TimeSlot();
			for(int i = 0; atts != null && i < atts.getLength(); i++)
			{
				String name = atts.getQName(i);

				if("in-out".equals(name))
				{
					// An in-out value of Y is stored as month 0 and anything else as month 1;
					// writeXml maps month 0 back to Y and every other month to N.
					if("Y".equalsIgnoreCase(atts.getValue(i)))
					{
						trafficLimit.setMonth((byte)0);
					}
					else
					{
						trafficLimit.setMonth((byte)1);
					}
				}
				else if ("start-day-of-week".equals(name))
				{
					// Each attribute goes to the TimeSlot field writeXml reads it back from, for
					// example start-hour through setWeekday and getWeekday, so the setter and
					// getter used for one attribute must match on both sides.
					trafficLimit.setDay(Byte.parseByte(atts.getValue(i)));
				}
				else if ("start-hour".equals(name))
				{
					trafficLimit.setWeekday(Byte.parseByte(atts.getValue(i)));
				}
				else if("start-minute".equals(name))
				{
					trafficLimit.setWeek(Byte.parseByte(atts.getValue(i)));
				}
				else if ("end-day-of-week".equals(name))
				{
					trafficLimit.setHour(Byte.parseByte(atts.getValue(i)));
				}
				else if ("end-hour".equals(name))
				{
					trafficLimit.setMinute(Byte.parseByte(atts.getValue(i)));
				}
				else if ("end-minute".equals(name))
				{
					trafficLimit.setSecond(Byte.parseByte(atts.getValue(i)));
				}
				else if ("max-transfer".equals(name))
				{
					trafficLimit.setTimestamp(Long.parseLong(atts.getValue(i)));
				}
			}
		}
		else if ("contact".equals(element))
		{
			// A missing name or email attribute leaves that part of the Contact as an empty
			// string.
			String name = "";
			String email = "";
			for (int i = 0; atts != null && i < atts.getLength(); i++)
			{
				String atrName = atts.getQName(i);
				if ("name".equals(atrName))
				{
					name = atts.getValue(i);
				}
				else if ("email".equals(atrName))
				{
					email = atts.getValue(i);
				}
			}

			Contact contact = new Contact(name, email);
			// The contact is added to the current receiver, so a contact tag before any receiver
			// start tag has no receiver to attach to.
			receiver.getIncludedItems().add(contact);
		}
	}

	public final void endElement(String namespaceURI, String localName, String qName)
	{
		String element = localName;
		if ("".equals(localName))
		{
			element = qName;
		}

		if ("receiver".equals(element))
		{
			// The receiver reaches the store only at its end tag, after its traffic limits and
			// contacts are attached.
			receiverStore.addEntry(receiver);
		}
		else if ("traffic-limits".equals(element))
		{
			receiver.setTrafficLimits(trafficLimits);
		}
		else if ("traffic-limit".equals(element))
		{
			trafficLimits.add(trafficLimit);
		}
	}

	final void writeXml(Writer out)
		throws XmlStoreException
	{
		try
		{
			StreamResult result = new StreamResult(out);
			// The cast needs the default TransformerFactory to support SAX, as the JDK one does;
			// the handler from newTransformerHandler passes the events fired at it to the result
			// unchanged.
			SAXTransformerFactory tf = (SAXTransformerFactory)TransformerFactory.newInstance();
			TransformerHandler hd = tf.newTransformerHandler();
			Transformer serializer = hd.getTransformer();
			// UTF8 is set as the serializer's output encoding property; with a Writer as the
			// result, the Writer decides the actual bytes.
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF8");

			hd.setResult(result);
			hd.startDocument();

			AttributesImpl atts = new AttributesImpl();
			hd.startElement("", "", "receivers", atts);

			Iterator it = receiverStore.getEntries().iterator();
			Iterator itRulers;
			while (it.hasNext())
			{
				AbstractSettings curReceiver = (AbstractSettings)it.next();
				// Each attribute name here must match the name startElement tests for, or the
				// value is lost on the next load.
				atts = new AttributesImpl();
				atts.addAttribute("", "", "home", "CDATA", curReceiver.getLabel());
				atts.addAttribute("", "", "replication-username", "CDATA", curReceiver.getReplicationUsername());
				atts.addAttribute("", "", "replication-password", "CDATA", StringUtil.encodeText(curReceiver.getReplicationPassword()));
				atts.addAttribute("", "", "alias", "CDATA", curReceiver.getDescription());
				atts.addAttribute("", "", "useSSL", "CDATA", (curReceiver.isUseSsl() ? "Y" : "N"));
				atts.addAttribute("", "", "enable", "CDATA", (curReceiver.isEnabled() ? "Y" : "N"));
				atts.addAttribute("", "", "connect-mode", "CDATA", Integer.toString(curReceiver.getConnectMode()));
				atts.addAttribute("", "", "listen-host", "CDATA", curReceiver.getListenHost());
				atts.addAttribute("", "", "listen-port", "CDATA", Long.toString(curReceiver.getListenPort()));
				atts.addAttribute("", "", "max-back-log", "CDATA", Long.toString(curReceiver.getMaxBackLog()));
				atts.addAttribute("", "", "compress-stream", "CDATA", curReceiver.isCompressStream() ? "Y" : "N");
				atts.addAttribute("", "", "window-size", "CDATA", Long.toString(curReceiver.getWindowSize()));
				atts.addAttribute("", "", "block-size", "CDATA", Long.toString(curReceiver.getBlockSize()));
				atts.addAttribute("", "", "active-mode", "CDATA", (curReceiver.isActiveMode() ? "Y" : "N"));
				atts.addAttribute("", "", "proxy-host", "CDATA", curReceiver.getProxyHost());
				atts.addAttribute("", "", "proxy-port", "CDATA", Long.toString(curReceiver.getProxyPort()));
				atts.addAttribute("", "", "proxy-type", "CDATA", curReceiver.getProxyType());
				atts.addAttribute("", "", "proxy-user", "CDATA", curReceiver.getProxyUser());
				atts.addAttribute("", "", "proxy-password", "CDATA", StringUtil.encodeText(curReceiver.getProxyPassword()));
				atts.addAttribute("", "", "ssl-keystore-path", "CDATA", curReceiver.getSslKeystorePath());
				atts.addAttribute("", "", "ssl-keystore-passphrase", "CDATA", StringUtil.encodeText(curReceiver.getSslKeystorePassphrase()));
				atts.addAttribute("", "", "timeout", "CDATA", Long.toString(curReceiver.getTimeout()));
				atts.addAttribute("", "", "next-sync-log-file-seq", "CDATA", Integer.toString(curReceiver.getRetryCount()));
				hd.startElement("", "", "receiver", atts);

					// A traffic-limits element is written for every receiver, even with no limits,
					// so reading the output back sets a list on each receiver.
					hd.startElement("", "", "traffic-limits", new AttributesImpl());
					itRulers = curReceiver.getTrafficLimits().getLimits().iterator();
					while (itRulers.hasNext())
					{
						atts = new AttributesImpl();
						TimeSlot timeSlot = (TimeSlot)itRulers.next();
						atts.addAttribute("", "", "in-out", "CDATA", (0 == timeSlot.getMonth() ? "Y" : "N"));
						atts.addAttribute("", "", "start-day-of-week", "CDATA", Integer.toString(timeSlot.getDay()));
						atts.addAttribute("", "", "start-hour", "CDATA", Integer.toString(timeSlot.getWeekday()));
						atts.addAttribute("", "", "start-minute", "CDATA", Integer.toString(timeSlot.getWeek()));
						atts.addAttribute("", "", "end-day-of-week", "CDATA", Integer.toString(timeSlot.getHour()));
						atts.addAttribute("", "", "end-hour", "CDATA", Integer.toString(timeSlot.getMinute()));
						atts.addAttribute("", "", "end-minute", "CDATA", Integer.toString(timeSlot.getSecond()));
						atts.addAttribute("", "", "max-transfer", "CDATA", Long.toString(timeSlot.getTimestamp()));

						// Limits and contacts are written as empty elements carrying only
						// attributes, which is all startElement reads from them.
						hd.startElement("", "", "traffic-limit", atts);
						hd.endElement("", "", "traffic-limit");
					}
					hd.endElement("", "", "traffic-limits");

					itRulers = curReceiver.getIncludedItems().iterator();
					while (itRulers.hasNext())
					{
						atts = new AttributesImpl();
						Contact contact = (Contact)itRulers.next();
						atts.addAttribute("", "", "name", "CDATA", contact.getName());
						atts.addAttribute("", "", "email", "CDATA", contact.getEmail());

						hd.startElement("", "", "contact", atts);
						hd.endElement("", "", "contact");
					}

				hd.endElement("", "", "receiver");
			}

			hd.endElement("", "", "receivers");
			hd.endDocument();
		}
		catch (TransformerConfigurationException tce)
		{
			throw new XmlStoreException(tce.getMessage());
		}
		catch (SAXException sax)
		{
			throw new XmlStoreException(sax.getMessage());
		}
	}
}
