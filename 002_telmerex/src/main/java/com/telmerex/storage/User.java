/*
 * JPA entity mapped to the USERS table, with its mapping annotations on the getters so that JPA
 * reads and writes the columns through these getters and setters. The id comes from the SEQ_USERS
 * sequence. The two one-to-many lists are the inverse side of a link that each child holds in its
 * own "user" property. They are fetched lazily and cascade every operation from the user to its
 * children. getPK exposes the id to BaseEntity, and getObjectSize gives a rough memory estimate.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * User entity stored in the USERS table, holding its tracking keys and customer characteristics.
 */
@Entity
@Table(name="USERS")
public class User extends BaseEntity {

    private int userId;
    private int presentationId;
    private String userLogin;
    private Date userModified;
    private List<TrackingKey> trackingKeys;
    private List<CustomerCharacteristic> customerCharacteristics;

    /**
     * Stamps the modification time with the current moment because the MODIFIED column is not
     * nullable, and starts both child lists empty so that callers can add to them on a new user
     * without a null check.
     */
    public User() {
        this.userModified = new Date();
        this.trackingKeys = new ArrayList<TrackingKey>();
        this.customerCharacteristics = new ArrayList<CustomerCharacteristic>();
    }

    /**
     * Calls this() first, so the timestamp and empty lists are set before the login and
     * presentation id are filled in.
     */
    public User(int presentationId, String userLogin) {
        this();
        this.presentationId = presentationId;
        this.userLogin = userLogin;
    }

    /**
     * Because these annotations sit on a getter, JPA uses property access, and every mapped getter
     * must keep a matching setter.
     */
    @Id
    @Column(name="ID", nullable = false)
    @SequenceGenerator(name="SEQ_USERS", sequenceName="SEQ_USERS")
    @GeneratedValue(generator = "SEQ_USERS")
    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Column(name="PRESENTATION_ID")
    public int getPresentationId() {
        return this.presentationId;
    }

    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
    }

    @Column(name="LOGIN")
    public String getUserLogin() {
        return this.userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    @Column(name = "MODIFIED", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getUserModified() {
        return userModified;
    }

    public void setUserModified(Date userModified) {
        this.userModified = userModified;
    }

    /**
     * mappedBy makes TrackingKey own the foreign key, so adding a key to this list is not enough
     * to store the relation; the key's own user reference must point to this user.
     */
    @OneToMany(mappedBy="user", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<TrackingKey> getTrackingKeys() {
        return this.trackingKeys;
    }

    public void setTrackingKeys(List<TrackingKey> trackingKeys) {
        this.trackingKeys = trackingKeys;
    }

    @OneToMany(mappedBy="user", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<CustomerCharacteristic> getCustomerCharacteristics() {
        return customerCharacteristics;
    }

    public void setCustomerCharacteristics(List<CustomerCharacteristic> customerCharacteristics) {
        this.customerCharacteristics = customerCharacteristics;
    }

    @Transient
    @Override
    public Object getPK() {
        return userId;
    }

    @Override
    public String toString() {
        return String.format("User{userId=%d, presentationId=%d, userLogin='%s', userModified='%s', trackingKeys=%s, customerCharacteristics=%s'}", userId, presentationId, userLogin, userModified, trackingKeys, customerCharacteristics);
    }

    /**
     * Adds a fixed 44 to whatever ObjectSize.sizeofString reports for the login; the id, the
     * timestamp and both child lists add nothing beyond that constant.
     */
    @Transient
    public int getObjectSize() {
        return 16 + ObjectSize.sizeofString(this.userLogin) + 28;
    }

}
