package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * Primary key for PageVisit entity.
 */
@Embeddable
public class PageVisitPK implements Serializable {
    /**
     * Same serial version as several other key classes in this package.
     */
    private static final long serialVersionUID = 8748291285213566872L;

    /**
     * Time frame, user and page together identify one visit record, so a repeat visit in the same
     * time frame maps to the same key.
     */
    private int timeFrameId;
    private int userId;
    private int pageId;


    /**
     * Default constructor.
     */
    public PageVisitPK() {
        //Default constructor
    }

    /**
     * Constructor with all three parameters..
     *
     * @param timeFrameId The time range within which this visit occurred..
     * @param userId      The unique ID of the user.
     * @param pageId      The unique ID of the page visited.
     */
    public PageVisitPK(int timeFrameId, int userId, int pageId) {
        // Argument order is timeFrameId, userId, pageId; all are ints, so a swapped call compiles
        // and builds a different key.
        this.timeFrameId = timeFrameId;
        this.userId = userId;
        this.pageId = pageId;
    }


    /**
     * Getter method for the timeFrameId property.
     *
     * @return the timeFrameId value
     */
    @Id
    @Column(name = "TIMEFRAME_ID")
    public int getTimeFrameId() {
        return timeFrameId;
    }

    /**
     * Setter method for the timeFrameId property.
     *
     * @param timeFrameId the timeFrameId value
     */
    public void setTimeFrameId(int timeFrameId) {
        this.timeFrameId = timeFrameId;
    }

    /**
     * Getter method for the userId property.
     *
     * @return the userId value
     */
    @Id
    @Column(name = "USER_ID")
    public int getUserId() {
        return userId;
    }

    /**
     * Setter method for the userId property.
     *
     * @param userId the userId value
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Getter method for the pageId property.
     *
     * @return the pageId value
     */
    @Id
    @Column(name = "PAGE_ID")
    public int getPageId() {
        return pageId;
    }

    /**
     * Setter method for the pageId property.
     *
     * @param pageId the pageId value
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageVisitPK that = (PageVisitPK) o;
        return timeFrameId == that.timeFrameId && userId == that.userId && pageId == that.pageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeFrameId, userId, pageId);
    }
}
