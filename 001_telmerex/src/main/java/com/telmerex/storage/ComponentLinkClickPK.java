/*
 * Composite key for a click record, identified by time frame, user, component and referring page,
 * all as integers. The column names are declared on the getters, so persistence accesses the
 * values through them. equals and hashCode use the same four values, so two keys with identical
 * ids can be used interchangeably in maps and sets.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class ComponentLinkClickPK implements Serializable
{
	private static final long serialVersionUID = -3084443332538607438L;
	private int timeFrameId;
    private int userId;
    private int componentId;
    private int referringPageId;

    /**
     * The persistence provider needs a no-argument constructor to create the key; every id starts
     * at 0 until it is set.
     */
    public ComponentLinkClickPK()
    {

    }

    /**
     * Argument order is time frame, user, component, referring page; swapping two int arguments
     * still compiles but builds a different key.
     */
    public ComponentLinkClickPK(int timeFrameId, int userId, int componentId, int referringPageId)
    {
        this.timeFrameId = timeFrameId;
        this.userId = userId;
        this.componentId = componentId;
        this.referringPageId = referringPageId;
    }

    @Id
    @Column(name = "TIMEFRAME_ID")
    public int getTimeFrameId()
    {
        return this.timeFrameId;
    }

    public void setTimeFrameId(int timeFrameId)
    {
        this.timeFrameId = timeFrameId;
    }

    @Id
    @Column(name = "USER_ID")
    public int getUserId()
    {
        return this.userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    @Id
    @Column(name = "COMPONENT_ID")
    public int getComponentId()
    {
        return this.componentId;
    }

    public void setComponentId(int componentId)
    {
        this.componentId = componentId;
    }

    @Id
    @Column(name = "REFERRING_PAGE_ID")
    public int getReferringPageId()
    {
        return this.referringPageId;
    }

    public void setReferringPageId(int referringPageId)
    {
        this.referringPageId = referringPageId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Rejects null and any other class, including subclasses, so equality stays symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ComponentLinkClickPK that = (ComponentLinkClickPK) o;
        // All four parts must match, so the same user clicking the same component from a different
        // referring page is a separate key.
        return timeFrameId == that.timeFrameId && userId == that.userId
                && componentId == that.componentId && referringPageId == that.referringPageId;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash boxes the four ints into a new array on each call and combines them in this
        // order.
        return Objects.hash(timeFrameId, userId, componentId, referringPageId);
    }
}
