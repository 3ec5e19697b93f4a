/*
 * Composite key for a component visit, identified by time frame, user and component ids. The
 * mappings sit on the getters, and equals and hashCode cover exactly those three values, so
 * repeated visits by one user to one component within one time frame share a single key.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class ComponentVisitPK implements Serializable
{

	private static final long serialVersionUID = 6475772706432050007L;
	private int timeFrameId;
    private int userId;
    private int componentId;

    /**
     * The persistence provider needs a no-argument constructor; the ids stay 0 until they are set.
     */
    public ComponentVisitPK()
    {

    }

    /**
     * Argument order is time frame, user, component; passing user and component in swapped order
     * compiles but builds another key.
     */
    public ComponentVisitPK(int timeFrameId, int userId, int componentId)
    {
        this.timeFrameId = timeFrameId;
        this.userId = userId;
        this.componentId = componentId;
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

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ComponentVisitPK that = (ComponentVisitPK) o;
        // All three ids must match; there is no referring page part, so visits from different
        // pages share one key.
        return timeFrameId == that.timeFrameId && userId == that.userId && componentId == that.componentId;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(timeFrameId, userId, componentId);
    }
}
