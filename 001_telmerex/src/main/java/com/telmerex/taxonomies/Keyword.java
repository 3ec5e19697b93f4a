package com.telmerex.taxonomies;

import com.telmerex.meta.CustomMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordering uses keywordLeft only, so two different keywords with the same left value compare as
 * equal.
 */
public class Keyword implements Serializable, Comparable {
    private List<Keyword> keywordChildren;
    private List<Keyword> parentKeywords;
    private Keyword primaryParentKeyword;
    private CustomMeta keywordMeta;
    private boolean hasKeywordChildren;
    private boolean keywordAbstract;
    private boolean keywordNavigable;
    private boolean usedForIdentification;
    private String keywordName;
    private String keywordDescription;
    private String keywordURI;
    private String taxonomyURI;
    private int referencedContentCount;
    private List<String> relatedKeywordURIS;
    private int keywordLeft;
    private int keywordRight;
    private int keywordDepth;
    private String keywordKey;
    private String keywordTitle;

    /**
     * Constructor accepting taxonomy URI, keyword URI and the name of the keyword
     *
     * @param theTaxonomyURI  The taxonomy URI
     * @param theKeywordURI   The keyword URI
     * @param theKeywordName  The keyword name
     * @param theParentKeyword The parent keyword
     */
    public Keyword(String theTaxonomyURI, String theKeywordURI, String theKeywordName, Keyword theParentKeyword) {
        // Strings default to empty rather than null, and a new keyword is navigable while every
        // other flag starts false.
        this.keywordName = theKeywordName;
        this.keywordURI = theKeywordURI;
        this.taxonomyURI = theTaxonomyURI;
        hasKeywordChildren = false;
        keywordAbstract = false;
        keywordNavigable = true;
        usedForIdentification = false;
        referencedContentCount = 0;
        keywordLeft = 0;
        keywordRight = 0;
        relatedKeywordURIS = new ArrayList<>();
        keywordKey = "";
        keywordTitle = "";
        keywordDescription = "";
        keywordMeta = new CustomMeta("custom-meta", Collections.EMPTY_MAP, null);
        keywordChildren = new ArrayList<>();
        parentKeywords = new ArrayList<>();

        // This call must stay after the lists are created, because it reads parentKeywords. When
        // it runs it also appends this keyword to the parent's children.
        setParentKeyword(theParentKeyword, true);
    }

    /**
     * Constructor accepting taxonomy URI, keyword URI, keyword name
     *
     * @param theTaxonomyURI The taxonomy URI
     * @param theKeywordURI  The keyword URI
     * @param theKeywordName The keyword name
     */
    public Keyword(String theTaxonomyURI, String theKeywordURI, String theKeywordName) {
        this(theTaxonomyURI, theKeywordURI, theKeywordName, null);
    }

    /**
     * Constructor accepting taxonomy URI and keyword URI
     *
     * @param theTaxonomyURI The taxonomy URI
     * @param theKeywordURI  The keyword URI
     */
    public Keyword(String theTaxonomyURI, String theKeywordURI) {
        this(theTaxonomyURI, theKeywordURI, "", null);
    }

    /**
     * Gets the current keyword URI
     */
    public String getKeywordURI() {
        return keywordURI;
    }

    /**
     * Gets the parent keywords of this keyword
     */
    public List<Keyword> getParentKeywords() {
        // Returns the live list, so callers can change this keyword's parents through it.
        return parentKeywords;
    }

    /**
     * Gets the primary parent keyword of this keyword
     */
    public Keyword getParentKeyword() {
        return primaryParentKeyword;
    }

    /**
     * Sets the parent keyword of this keyword
     *
     * @param theKeyword The parent keyword
     */
    public void setParentKeyword(Keyword theKeyword, boolean thePrimaryParentKeyword) {
        if (theKeyword != null) {
            boolean addParent = true;
            // An existing parent is recognised by its keyword URI, not by identity. An equal but
            // distinct parent object is therefore not added twice.
            for (Keyword theParentKeyword : parentKeywords) {
                if (theParentKeyword.getKeywordURI().equals(theKeyword.getKeywordURI())) {
                    addParent = false;
                }
            }
            if (addParent) {
                parentKeywords.add(theKeyword);
            }

            // This runs whether or not the parent was newly added to parentKeywords above.
            if (thePrimaryParentKeyword) {
                setPrimaryParentKeyword(theKeyword);
            }
        }
    }

    /**
     * Sets the parent keyword of this keyword and makes it the primary parent
     *
     * @param theKeyword The parent keyword
     */
    public void setParentKeyword(Keyword theKeyword) {
        setParentKeyword(theKeyword, true);
    }

    /**
     * Sets the primary parent keyword of this keyword and adds this keyword to the children of the parent keyword
     *
     * @param theKeyword The parent keyword
     */
    private void setPrimaryParentKeyword(Keyword theKeyword) {
        // A null parent is ignored and the current primary is kept. A previous primary parent
        // still lists this keyword among its children.
        if (theKeyword != null) {
            primaryParentKeyword = theKeyword;
            if (!theKeyword.keywordChildren.contains(this)) {
                theKeyword.keywordChildren.add(this);
            }
        }
    }

    /**
     * Gets the children of the current keyword. The keywords are sorted based on keywordLeft property
     */
    public List<Keyword> getKeywordChildren() {
        // Sorting a copy leaves the stored insertion order unchanged, and changes to the returned
        // list do not affect this keyword.
        List<Keyword> keywords = new ArrayList<>(keywordChildren);
        Collections.sort(keywords);
        return keywords;
    }

    /**
     * Gets the keyword name
     */
    public String getKeywordName() {
        return keywordName;
    }

    /**
     * Gets the taxonomy URI
     */
    public String getTaxonomyURI() {
        return taxonomyURI;
    }

    /**
     * Checks if the keyword has child keywords
     */
    public boolean hasKeywordChildren() {
        // This flag is set on its own and is not derived from keywordChildren, so it can disagree
        // with an empty or non-empty child list.
        return hasKeywordChildren;
    }

    /**
     * Sets the flag that determines whether the keyword has children or not.
     */
    public void setHasKeywordChildren(boolean hasKeywordChildren) {
        this.hasKeywordChildren = hasKeywordChildren;
    }

    /**
     * Returns the flag that determines whether the keyword is abstract or not
     */
    public boolean isKeywordAbstract() {
        return keywordAbstract;
    }

    public void setKeywordAbstract(boolean keywordAbstract) {
        this.keywordAbstract = keywordAbstract;
    }

    public boolean isUsedForIdentification() {
        return usedForIdentification;
    }

    public void setUsedForIdentification(boolean usedForIdentification) {
        this.usedForIdentification = usedForIdentification;
    }

    /**
     * Returns the flag that determines whether the keyword is navigable or not
     */
    public boolean isKeywordNavigable() {
        return keywordNavigable;
    }

    public void setKeywordNavigable(boolean keywordNavigable) {
        this.keywordNavigable = keywordNavigable;
    }

    /**
     * Gets the number of references to the keyword
     */
    public int getReferencedContentCount() {
        return referencedContentCount;
    }

    /**
     * Sets the number of items referenced to the keyword
     */
    public void setReferencedContentCount(int referencedContentCount) {
        this.referencedContentCount = referencedContentCount;
    }

    /**
     * The key of the keyword
     */
    public String getKeywordKey() {
        return keywordKey;
    }

    public void setKeywordKey(String theKeywordKey) {
        keywordKey = theKeywordKey;
    }

    /**
     * The title of the keyword
     */
    public String getKeywordTitle() {
        return keywordTitle;
    }

    public void setKeywordTitle(String theKeywordTitle) {
        keywordTitle = theKeywordTitle;
    }

    /**
     * Gets the meta information
     */
    public CustomMeta getKeywordMeta() {
        return keywordMeta;
    }

    /**
     * Sets the meta information
     */
    public void setKeywordMeta(CustomMeta theKeywordMeta) {
        this.keywordMeta = theKeywordMeta;
    }

    /**
     * Adds a relation to a related keyword
     */
    public void addRelatedKeywordURI(String theRelatedKeywordURI) {
        relatedKeywordURIS.add(theRelatedKeywordURI);
    }

    /**
     * Gets the related keywords URIS
     */
    public String[] getRelatedKeywordURIS() {
        // Returns a new array, so writing to it does not change the stored URIs.
        return relatedKeywordURIS.toArray(new String[relatedKeywordURIS.size()]);
    }

    /**
     * Returns the string representation of the keyword.
     */
    @Override
    public String toString() {
        return "TaxonomyKeyword: " + keywordName + ", URI: " + keywordURI + " Taxonomy: " + taxonomyURI;
    }

    /**
     * The lft value of the current keyword
     */
    public int getKeywordLeft() {
        return keywordLeft;
    }

    public void setKeywordLeft(int theKeywordLeft) {
        this.keywordLeft = theKeywordLeft;
    }

    /**
     * The rgt value of the current keyword
     */
    public int getKeywordRight() {
        return keywordRight;
    }

    public void setKeywordRight(int theKeywordRight) {
        this.keywordRight = theKeywordRight;
    }

    public int getKeywordDepth() {
        return keywordDepth;
    }

    public void setKeywordDepth(int theKeywordDepth) {
        this.keywordDepth = theKeywordDepth;
    }

    public String getKeywordDescription() {
        return keywordDescription;
    }

    public void setKeywordDescription(String theKeywordDescription) {
        this.keywordDescription = theKeywordDescription;
    }

    protected void setKeywordName(String theKeywordName) {
        this.keywordName = theKeywordName;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Keyword) {
            Keyword compareKeyword = (Keyword) o;

            return Integer.compare(this.keywordLeft, compareKeyword.keywordLeft);
        }

        // Null and non-Keyword arguments compare as equal, because instanceof is false for null.
        return 0;
    }

    /**
     * Creates a clone of the current keyword including all children
     */
    public List<Keyword> clone(int theCurrentLeft, Keyword theParentKeyword) {
        List<Keyword> clones = new ArrayList<>();

        int currentLeft = theCurrentLeft;
        // The copy's only parent is theParentKeyword. Depth and referenced content count are not
        // copied and stay at their defaults.
        Keyword clonedKeyword = new Keyword(this.taxonomyURI, this.keywordURI, this.keywordName, theParentKeyword);
        clonedKeyword.hasKeywordChildren = this.hasKeywordChildren;
        clonedKeyword.keywordAbstract = this.keywordAbstract;
        clonedKeyword.keywordDescription = this.keywordDescription;
        clonedKeyword.keywordKey = this.keywordKey;
        clonedKeyword.keywordTitle = this.keywordTitle;
        // The metadata object is shared with the copy. The related URI list below, by contrast, is
        // copied.
        clonedKeyword.keywordMeta = this.keywordMeta;
        clonedKeyword.keywordNavigable = this.keywordNavigable;
        clonedKeyword.relatedKeywordURIS = new ArrayList<>(this.relatedKeywordURIS);
        clonedKeyword.usedForIdentification = this.usedForIdentification;

        clonedKeyword.keywordLeft = currentLeft;
        clones.add(clonedKeyword);

        for (Keyword childKeyword : keywordChildren) {
            currentLeft++;
            List<Keyword> children = childKeyword.clone(currentLeft, clonedKeyword);
            clones.addAll(children);
            // The first entry is the child's own copy. Its right value is final once its recursive
            // call returns.
            currentLeft = children.get(0).getKeywordRight();
        }

        // The right value is one past the last descendant's right, or left + 1 for a leaf.
        currentLeft++;
        clonedKeyword.keywordRight = currentLeft;

        return clones;
    }
}
