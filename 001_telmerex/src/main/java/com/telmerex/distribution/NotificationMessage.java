/*
 * Holds a status message for XML binding: the text becomes the element's value and the state
 * becomes its "status" attribute.
 */
package com.telmerex.distribution;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

@Deprecated
public class NotificationMessage {

    private String message;
    private TransactionState flag;

    public NotificationMessage(String message, TransactionState flag) {
        this.message = message;
        this.flag = flag;
    }

    /**
     * JAXB needs a no-argument constructor to create instances when unmarshalling.
     */
    public NotificationMessage() {
    }

    @XmlValue
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @XmlAttribute(name = "status")
    public TransactionState getFlag() {
        return flag;
    }

    public void setFlag(TransactionState flag) {
        this.flag = flag;
    }
}
