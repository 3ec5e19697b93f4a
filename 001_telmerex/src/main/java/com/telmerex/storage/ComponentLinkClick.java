/*
 * Persisted row in COMPONENT_LINK_CLICKS, keyed by time frame, user, component and referring page
 * through ComponentLinkClickPK. visitValue is the only non-key column. The size estimate is a
 * fixed number because every field is an int.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "COMPONENT_LINK_CLICKS")
@IdClass(value = ComponentLinkClickPK.class)
public class ComponentLinkClick extends BaseEntity {

    private int timeFrameId;
    private int userId;
    private int componentId;
    private int referringPageId;
    private int visitValue;

    @Override
    @Transient
    public Object getPK() {
        // Builds the key from the four @Id values in this order: time frame, user, component,
        // referring page, as a new object on each call.
        return new ComponentLinkClickPK(timeFrameId, userId, componentId, referringPageId);
    }

    @Id
    @Column(name = "TIMEFRAME_ID")
    public int getTimeFrameId() {
        return timeFrameId;
    }

    public void setTimeFrameId(int timeFrameId) {
        this.timeFrameId = timeFrameId;
    }

    @Id
    @Column(name = "USER_ID")
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Id
    @Column(name = "COMPONENT_ID")
    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    @Id
    @Column(name = "REFERRING_PAGE_ID")
    public int getReferringPageId() {
        return referringPageId;
    }

    public void setReferringPageId(int referringPageId) {
        this.referringPageId = referringPageId;
    }

    @Column(name = "VISIT_VALUE")
    public int getVisitValue() {
        return visitValue;
    }

    public void setVisitValue(int visitValue) {
        this.visitValue = visitValue;
    }

    @Override
    public String toString() {
        // %d formats each int field; the key fields come first, then visitValue.
        return String.format("ComponentLinkClick{timeFrameId=%d, userId=%d, componentId=%d, " +
                "referringPageId=%d, visitValue=%d}", timeFrameId, userId, componentId, referringPageId, visitValue);
    }

    private static final int FIVE = 5;

    @Transient
    @Override
    public int getObjectSize() {
        // Five 4-byte ints plus an 8-byte reference: 5 * 4 + 8 = 28, the same for every instance.
        return FIVE * 4 + 8; //fields + object reference
    }

}
