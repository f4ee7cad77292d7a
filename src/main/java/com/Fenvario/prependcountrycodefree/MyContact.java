/*
 * Holds one backed-up phone row: the contact it belongs to, its name, the number before and after
 * rewriting, an update marker, a stripped form of the number and whether it has a photo. Equality
 * and hashing use only the name and the initial number, so rows that differ only in ID or modified
 * number count as one in a set. compareTo orders by name, then by initial number, on the same two
 * fields.
 */
package com.Fenvario.prependcountrycodefree;

import java.util.Comparator;
import java.util.Objects;

/**
 * One phone row of a contact, as backed up and as shown on the display screen. Two entries with
 * the same name and initial number are the same row, and rows sort by name, then number.
 */
public class MyContact implements Comparable<MyContact> {

    /**
     * A null name or number sorts before any string instead of throwing, so a row with no name
     * comes before one named Anna.
     */
    private static final Comparator<MyContact> ORDER = Comparator
            .comparing(MyContact::getName, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
            .thenComparing(MyContact::getInitialPhoneNumber, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

    private int ID;
    private String ContactId;
    private String Name;
    private String InitialPhoneNumber;
    private String ModifiedPhoneNumber;
    private short IsUpdated;
    private String StrippedNumber;
    /**
     * Boxed but set to false here, so the no-argument constructor leaves it false rather than
     * null; setHasPhoto can still store null.
     */
    private Boolean HasPhoto = false;

    public MyContact() {
    }

    /**
     * Leaves ID at 0 until setID is called.
     */
    public MyContact(String contactId, String name, String initialPhoneNumber, String modifiedPhoneNumber, short isUpdated, String strippedNumber, boolean hasPhoto) {
        ContactId = contactId;
        Name = name;
        InitialPhoneNumber = initialPhoneNumber;
        ModifiedPhoneNumber = modifiedPhoneNumber;
        IsUpdated = isUpdated;
        StrippedNumber = strippedNumber;
        HasPhoto = hasPhoto;
    }

    public int getID() { return ID; }
    public void setID(int id) { ID = id; }
    public String getContactId() { return ContactId; }
    public void setContactId(String contactId) { ContactId = contactId; }
    public String getName() { return Name; }
    public void setName(String name) { Name = name; }
    public String getInitialPhoneNumber() { return InitialPhoneNumber; }
    public void setInitialPhoneNumber(String initialPhoneNumber) { InitialPhoneNumber = initialPhoneNumber; }
    public String getModifiedPhoneNumber() { return ModifiedPhoneNumber; }
    public void setModifiedPhoneNumber(String modifiedPhoneNumber) { ModifiedPhoneNumber = modifiedPhoneNumber; }
    public short getIsUpdated() { return IsUpdated; }
    public void setIsUpdated(short isUpdated) { IsUpdated = isUpdated; }
    public Boolean getHasPhoto() { return HasPhoto; }
    public void setHasPhoto(Boolean hasPhoto) { HasPhoto = hasPhoto; }
    public String getStrippedNumber() { return StrippedNumber; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MyContact))
            return false;
        MyContact other = (MyContact) o;
        // Uses the same two fields as hashCode and the comparator, so compareTo returns 0 exactly
        // when equals is true.
        return Objects.equals(Name, other.Name) && Objects.equals(InitialPhoneNumber, other.InitialPhoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Name, InitialPhoneNumber);
    }

    @Override
    public int compareTo(MyContact other) {
        return ORDER.compare(this, other);
    }
}
