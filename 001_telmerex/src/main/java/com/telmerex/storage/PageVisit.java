/*
 * Records one visit value for each combination of time frame, user and page in PAGE_VISITS. The
 * three ids form a composite key through PageVisitPK, and getPK rebuilds that key. visitValue is
 * the only non-key column and is held as a long. getObjectSize returns a constant because every
 * field is primitive.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "PAGE_VISITS")
@IdClass(PageVisitPK.class)
public class PageVisit extends BaseEntity
{

    private int timeFrameId;
    private int userId;
    private int pageId;
    /**
     * A long, which the %d in toString prints in full.
     */
    private long visitValue;

    @Id
    @Column(name = "TIMEFRAME_ID")
    public int getTimeFrameId()
    {
        return timeFrameId;
    }

    public void setTimeFrameId( int timeFrameId )
    {
        this.timeFrameId = timeFrameId;
    }

    @Id
    @Column(name = "USER_ID")
    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    @Id
    @Column(name = "PAGE_ID")
    public int getPageId()
    {
        return pageId;
    }

    public void setPageId( int pageId )
    {
        this.pageId = pageId;
    }

    @Column(name = "VISIT_VALUE")
    public long getVisitValue()
    {
        return visitValue;
    }

    public void setVisitValue( long visitValue )
    {
        this.visitValue = visitValue;
    }

    @Override
    @Transient
    public Object getPK()
    {
        // The arguments are passed in the order time frame, user, page, which PageVisitPK's
        // constructor must accept in that order.
        return new PageVisitPK( timeFrameId, userId, pageId );
    }

    @Override
    public String toString()
    {
        return String
                .format( "PageVisit{timeFrameId=%d, userId=%d, pageId=%d, visitValue=%d}", timeFrameId, userId, pageId, visitValue );
    }

    @Transient
    public int getObjectSize()
    {
        // A constant 28: with no string fields, the estimate never varies between instances.
        return 28;
    }
}
