/*
 * Holds a transaction's id and control type and converts them to and from a small XML form.
 * Parsing goes through newInstance, which hands the XMLParser result to the protected constructor.
 * That constructor reads the Id value as a TCMURI and resolves the Control string through
 * TransactionControlType. toXML writes a Transaction element that carries the id as an attribute
 * and the control as a child element.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.transport.TransactionControlType;
import com.telmerex.util.TCMURI;
import com.telmerex.util.xml.XMLParseResult;
import com.telmerex.util.xml.XMLParser;

import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class TransactionHeader
{

	private static final Logger LOG = LoggerFactory.getLogger(TransactionHeader.class);

	private static final String CONTROL_TAG = "Control";

	private static final String ID_ATTRIBUTE = "Id";

	private TCMURI transactionId;

	private TransactionControlType control;

	/**
	 * A malformed Id is rethrown as a SAXException carrying the raw string, so callers see a
	 * single exception type for bad content.
	 */
	protected TransactionHeader(XMLParseResult data) throws SAXException
	{
		String transactionIdString = data.getStringValue (ID_ATTRIBUTE);
		try
		{
			this.transactionId = new TCMURI(transactionIdString);
		}
		catch (ParseException e)
		{
			throw new SAXException ("Could not create a TCMURI from transaction attribute " + transactionIdString);
		}

		setControl(data.getStringValue (CONTROL_TAG));
	}

	/**
	 * Creates a transaction header with the given transaction id and control type.
	 *
	 * @param transactionId the transaction id
	 * @param control the control type
	 */
	public TransactionHeader(TCMURI transactionId, TransactionControlType control)
	{
		this.transactionId = transactionId;
		this.control = control;
	}

	/**
	 * A SAXException from parsing or from a bad Id propagates, while an IOException is only logged
	 * and yields null, so callers must check for null.
	 */
	public static TransactionHeader newInstance(String xml) throws SAXException
	{
		XMLParser parser = new XMLParser();
		try
		{
			return new TransactionHeader(parser.parse(xml));
		}
		catch (IOException ioe)
		{
			LOG.error("Could not parse TransactionHeader", ioe);
		}

		return null;
	}

	public void setControl(TransactionControlType control)
	{
		this.control = control;
	}

	public void setControl(int control)
	{
		this.control = TransactionControlType.getType(control);
	}

	public void setControl(String control)
	{
		this.control = TransactionControlType.getType(control);
	}

	public TransactionControlType getControl()
	{
		return control;
	}

	public TCMURI getTransactionId()
	{
		return transactionId;
	}

	public String toXML()
	{
		// Values are concatenated as they are, using the string forms of the id and the control
		// type.
		return "<Transaction " + ID_ATTRIBUTE + "=\"" + transactionId + "\">\n\t<" + CONTROL_TAG + ">" + control
						+ "</" + CONTROL_TAG + ">\n</Transaction>";
	}

	@Override
	public String toString()
	{
		return "[TransactionHeader transactionId=" + transactionId + " control=" + control + "]";
	}
}
