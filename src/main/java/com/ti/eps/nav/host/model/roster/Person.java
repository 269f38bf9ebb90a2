package com.ti.eps.nav.host.model.roster;

import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A member of the roster: a student or the teacher. The identifier of a person is its user name.
 */
public abstract class Person extends RosterElement {

    /**
     * Shown for a person who has no picture.
     */
    private static final String DEFAULT_ICON = "/res/icons/generic64.png";

    private PersonName name = new PersonName();
    private UserInfo userInfo;
    /**
     * Not serialized. A clone shares the same picture object.
     */
    private transient Image picture;

    protected Person() {
    }

    protected Person(PersonName name, UserInfo userInfo) {
        this.name = name;
        // Goes through the setter so the user info gets this person as owner. This also fires a
        // change during construction.
        setUserInfo(userInfo);
    }

    public PersonName getName() {
        return name;
    }

    public void setName(PersonName name) {
        this.name = name;
        fireChanged();
    }

    public String getFirstName() {
        return name.getFirstName();
    }

    public String getLastName() {
        return name.getLastName();
    }

    public String getNickName() {
        return name.getNickName();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * @param userInfo the log-in data, or null for none
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            userInfo.setOwner(this);
        }
        fireChanged();
    }

    /**
     * @return the user name, or null if the person has no log-in data
     */
    @Override
    public String getID() {
        // A person without log-in data has a null ID, and lookups by user name pass over them.
        return (userInfo == null) ? null : userInfo.getUserName();
    }

    public void setPicture(Image picture) {
        this.picture = picture;
        fireChanged();
    }

    /**
     * @param size width and height in pixels
     * @return the person's picture, or the default one, scaled to the size
     */
    public Image getIcon(int size) {
        Image image = picture;
        if (image == null) {
            // The default icon is loaded from the classpath anew on each call.
            image = new ImageIcon(Person.class.getResource(DEFAULT_ICON)).getImage();
        }
        // Always square: the picture's aspect ratio is not kept.
        return image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
    }

    /**
     * @return the roster of the first parent, or null if the person is in no roster
     */
    @Override
    public Roster getRoster() {
        List parents = getParents();
        // A person in several class periods gets the roster of the first one.
        return parents.isEmpty() ? null : ((RosterElement) parents.get(0)).getRoster();
    }

    /**
     * The copy has its own name and user info, and no parents.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Person copy = (Person) super.clone();
        copy.name = (PersonName) name.clone();
        if (userInfo != null) {
            copy.userInfo = (UserInfo) userInfo.clone();
            // The owner is reset so the copy's user info points to the copy and not to the
            // original.
            copy.userInfo.setOwner(copy);
        }
        return copy;
    }

    @Override
    public String toString() {
        return getNickName();
    }
}
