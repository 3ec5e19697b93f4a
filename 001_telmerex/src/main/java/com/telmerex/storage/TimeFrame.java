package com.telmerex.storage;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * TimeFrame entity.
 *
 */
@Entity
@Table(name = "TIME_FRAMES")
public class TimeFrame extends BaseEntity
{
    /**
     * Generated from SEQ_TIME_FRAMES on insert; zero until then.
     */
    private int timeFrameId;
    private int presentationId;
    private Date startDate;
    private Date stopDate;
    private int periodType;
    private int periodMultiplier;

    /**
     * Used in the size estimate for the date fields and the int fields.
     */
    private static final int FOUR = 4;

    /**
     * Gets TimeFrame ID
     *
     * @return TimeFrame ID
     */
    @Id
    @Column(name = "ID")
    @SequenceGenerator(name = "SEQ_TIME_FRAMES", sequenceName = "SEQ_TIME_FRAMES")
    @GeneratedValue(generator = "SEQ_TIME_FRAMES")
    public int getTimeFrameId()
    {
        return timeFrameId;
    }

    /**
     * Sets TimeFrame ID
     *
     * @param timeFrameId - TimeFrame ID
     */
    public void setTimeFrameId(int timeFrameId)
    {
        this.timeFrameId = timeFrameId;
    }

    /**
     * Gets presentation ID
     *
     * @return presentation ID
     */
    @Column(name = "PRESENTATION_ID")
    public int getPresentationId()
    {
        return presentationId;
    }

    /**
     * Sets presentation ID
     *
     * @param presentationId - presentation ID
     */
    public void setPresentationId(int presentationId)
    {
        this.presentationId = presentationId;
    }

    /**
     * Gets TimeFrame's start date
     *
     * @return TimeFrame's start date
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "START_DATE")
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Sets TimeFrame's start date
     *
     * @param startDate - TimeFrames start date
     */
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    /**
     * Gets TimeFrame's stop date
     *
     * @return TimeFrame's stop date
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STOP_DATE")
    public Date getStopDate()
    {
        return stopDate;
    }

    /**
     * Sets TimeFrame's stop date
     * @param stopDate - TimeFrame's stop date
     */
    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    /**
     * Gets the period type of the TimeFrame
     * @return period type
     */
    @Column(name = "PERIOD_TYPE")
    public int getPeriodType()
    {
        return periodType;
    }

    /**
     * Sets the period type of the TimeFrame
     * @param periodType - period type
     */
    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    /**
     * Gets period multiplier
     * @return period multiplier
     */
    @Column(name = "PERIOD_MULTIPLIER")
    public int getPeriodMultiplier()
    {
        return periodMultiplier;
    }

    /**
     * Sets period multiplier
     * @param periodMultiplier - period multiplier
     */
    public void setPeriodMultiplier(int periodMultiplier)
    {
        this.periodMultiplier = periodMultiplier;
    }

    /**
     * Gets TimeFrame ID
     *
     * @return TimeFrame ID
     */
    @Transient
    @Override
    public Object getPK()
    {
        return timeFrameId;
    }


    @Override
    public String toString() {
        return String.format(
            "TimeFrame{timeFrameId=%d, presentationId=%d, startDate=%s, stopDate=%s, periodType=%d, periodMultiplier=%d}",
                timeFrameId,
                presentationId,
                startDate,
                stopDate,
                periodType,
                periodMultiplier);
    }

    /**
     * Fixed estimate: 4 * 2 * 8 is 64 bytes and 4 * 4 is 16, so 80 bytes whatever the dates hold.
     */
    @Transient
    public int getObjectSize()
    {
        return FOUR * 2 * 8 + FOUR * 4;
    }
}
