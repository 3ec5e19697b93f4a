/*
 * Abstract transaction item that adds a step identifier, written to XML as the "id" attribute.
 */
package com.telmerex.distribution;

import javax.xml.bind.annotation.XmlAttribute;

@Deprecated
public abstract class WorkStepItem extends TransactionItem {
    private String stepId;

    public WorkStepItem(String aStepId) {
        this.stepId = aStepId;
    }

    public WorkStepItem() {
    }

    @XmlAttribute(name = "id")
    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }
}
