/*
 * In-memory node of a keyword taxonomy, holding names, URIs, flags, metadata and the left, right
 * and depth numbers of a nested-set layout. A keyword may have several parents, but only the
 * primary one lists it among its children. Constructors link the new node under its parent at
 * once. Children are returned sorted by their left number. clone copies a whole subtree, renumbers
 * left and right in pre-order, and returns the copies as a flat list.
 */
package com.telmerex.taxonomies;

import com.telmerex.meta.CustomMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Keyword implements Serializable, Comparable {
  private List<Keyword> keywordChildren; //Child Keywords
  private List<Keyword> parentKeywords;  // Parents of the keyword
  /**
   * The only parent whose keywordChildren list gets this keyword; other entries in parentKeywords
   * have no child link back to it.
   */
  private Keyword primaryParentKeyword;  //Parent of the keyword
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
  /**
   * keywordLeft and keywordRight bound the keyword's subtree in nested-set numbering: every
   * descendant's left lies strictly between them, as clone assigns them.
   */
  private int keywordLeft;
  private int keywordRight;
  private int keywordDepth;
  private String keywordKey;

  public Keyword(String taxonomyURI, String keywordURI, String keywordName) {
    this (taxonomyURI, keywordURI, keywordName,
          null);   // Use this for root keywords
  }

  /**
   * Fills every default before setParentKeyword runs, because that call iterates parentKeywords
   * and must find the list already created; a null parent leaves a root with no parents.
   */
  public Keyword(String taxonomyURI, String keywordURI, String keywordName, Keyword parentKeyword) {
    this.keywordName = keywordName;
    this.keywordURI = keywordURI;
    this.taxonomyURI= taxonomyURI;
    this.hasKeywordChildren = false;
    this.keywordAbstract = false;
    this.keywordNavigable= true;
    this.usedForIdentification= false;
    this.referencedContentCount =0;
    this.keywordLeft=0;
    this.keywordRight=0;
    this.relatedKeywordURIS = new ArrayList<String>();
    this.keywordKey="";
    this.keywordDescription = "";
    this.keywordMeta = new CustomMeta("custom-meta", Collections.EMPTY_MAP,null); 
    this.keywordChildren = new ArrayList<Keyword>();
    this.parentKeywords = new ArrayList<Keyword>();

    // Runs last, so the keyword is fully set up before it is added to its parent's child list,
    // where it becomes visible while construction is still under way.
    setParentKeyword(parentKeyword, true);

  }

  public Keyword(String taxonomyURI, String keywordURI) {
    this (taxonomyURI, keywordURI, "", null);
  }

  public String getKeywordURI() { return keywordURI;}
  
  public List<Keyword> getParentKeywords() {
	  return parentKeywords;
  }
  
  public Keyword getParentKeyword() { return primaryParentKeyword;}

  /**
   * Parents are de-duplicated by URI, not by identity. The URI check guards only parentKeywords:
   * each call with primary set to true appends this keyword to that parent's children again. It
   * also leaves this keyword in the child list of any earlier primary parent.
   */
  public void setParentKeyword(Keyword parentKeyword, boolean primaryParentKeyword){
	  if (parentKeyword != null) {
	      boolean addParent = true;
	      for (Keyword existingParentKeyword : parentKeywords){
	    	  if (existingParentKeyword.getKeywordURI().equals(parentKeyword.getKeywordURI())) {
	    		  addParent = false;
	    	  }
	      }
	      if (addParent) {
	    	  parentKeywords.add(parentKeyword);
	      }
	      if (primaryParentKeyword) {
	    	  setPrimaryParentKeyword(parentKeyword);
	      }
	  }
  }
  
  public void setParentKeyword(Keyword parentKeyword) {
	  setParentKeyword(parentKeyword, true);
  }
 
  private void setPrimaryParentKeyword(Keyword parentKeyword){
    if (parentKeyword != null) {
    	this.primaryParentKeyword = parentKeyword;
    	parentKeyword.keywordChildren.add(this);
    }
  }

  /**
   * Sorts the live list in place by keywordLeft and returns that same list. Collections.sort is
   * stable, so children that share a left number, such as a never-set 0, keep their insertion
   * order.
   */
  public List<Keyword> getKeywordChildren() {
      Collections.sort(keywordChildren);
      return keywordChildren;
  }

  public String getKeywordName() {return keywordName; }

  public String getTaxonomyURI() { return taxonomyURI; }

  public boolean hasKeywordChildren() {return hasKeywordChildren;}

  public void setHasKeywordChildren(boolean hasKeywordChildren) {this.hasKeywordChildren = hasKeywordChildren; }

  public boolean isKeywordAbstract() {return keywordAbstract;}

  public void setKeywordAbstract(boolean keywordAbstract) {this.keywordAbstract = keywordAbstract;}

  public boolean isUsedForIdentification() {return usedForIdentification;}

  public void setUsedForIdentification(boolean usedForIdentification) {this.usedForIdentification = usedForIdentification;}

  public boolean isKeywordNavigable() {return keywordNavigable;}

  public void setKeywordNavigable(boolean keywordNavigable) {this.keywordNavigable = keywordNavigable;}

  public int getReferencedContentCount() {return referencedContentCount;}

  public void setReferencedContentCount(int referencedContentCount) {this.referencedContentCount = referencedContentCount;}
  
  public String getKeywordKey(){return keywordKey;}
  
  public void setKeywordKey(String keywordKey){this.keywordKey = keywordKey;}

  public CustomMeta getKeywordMeta(){return keywordMeta;}

  public void setKeywordMeta(CustomMeta keywordMeta){this.keywordMeta = keywordMeta; }

  public void addRelatedKeywordURI(String relatedKeywordURI){
    relatedKeywordURIS.add(relatedKeywordURI);
  }

  /**
   * Returns a fresh array, so changing it does not alter the keyword's own list.
   */
  public String[] getRelatedKeywordURIS(){
     return relatedKeywordURIS.toArray(new String[relatedKeywordURIS.size()]);
  }

  @Override
  public String toString(){
    return "TaxonomyKeyword: "+keywordName+", URI: "+keywordURI+" Taxonomy: "+taxonomyURI;
  }

  public int getKeywordLeft() {return keywordLeft;}

  public void setKeywordLeft(int keywordLeft) {this.keywordLeft = keywordLeft;}

  public int getKeywordRight() {return keywordRight;}

  public void setKeywordRight(int keywordRight) {this.keywordRight = keywordRight;}

  public int getKeywordDepth() {return keywordDepth;}

  public void setKeywordDepth(int keywordDepth) {this.keywordDepth = keywordDepth;}

  public String getKeywordDescription() {return keywordDescription;}

  public void setKeywordDescription(String keywordDescription) {this.keywordDescription = keywordDescription;}

  protected void setKeywordName(String keywordName) {this.keywordName = keywordName;}

  @Override
  public int compareTo(Object o){
    // Any non-Keyword argument compares as equal, because the method returns 0 for it.
    if (o instanceof Keyword) {
      Keyword compareKeyword = (Keyword) o;
      //Order by keywordLeft
      return Integer.compare(this.keywordLeft, compareKeyword.keywordLeft);
    } else {
      return 0;
    }
  }

  /**
   * Walks keywordChildren in its stored order, not in sorted order. Example: A with leaf children
   * B and C, called as clone(1, null), gives A left 1, B 2/3, C 4/5 and A right 6, returned as [A,
   * B, C]. The metadata object is shared rather than copied. The referenced content count, the
   * depth and any non-primary parents are not carried over.
   */
  public List<Keyword> clone (int left, Keyword parentKeyword) {
    List<Keyword> clones = new ArrayList<Keyword>();
    int currentLeft = left; //Set current left
    // Passing the cloned parent makes it this copy's primary parent, so each cloned child attaches
    // itself to the cloned tree.
    Keyword clonedKeyword = new Keyword(taxonomyURI,keywordURI,keywordName, parentKeyword);

    clonedKeyword.hasKeywordChildren = hasKeywordChildren;
    clonedKeyword.keywordAbstract = keywordAbstract;
    clonedKeyword.keywordDescription = keywordDescription;
    clonedKeyword.keywordKey = keywordKey;
    clonedKeyword.keywordMeta = keywordMeta;
    clonedKeyword.keywordNavigable = keywordNavigable;
    clonedKeyword.relatedKeywordURIS = new ArrayList<String>(this.relatedKeywordURIS);
    clonedKeyword.usedForIdentification=usedForIdentification;
    clonedKeyword.keywordLeft=currentLeft;     //Last known Left

    clones.add(clonedKeyword);                 //This keyword is also now cloned
    for (Keyword child : keywordChildren) {
      currentLeft=currentLeft+1;               //Increment currentLeft for child
      List<Keyword> childClones = child.clone(currentLeft,clonedKeyword);
      clones.addAll(childClones);              //Clone the keyword using our current left
      // Index 0 is the child's own copy, because each call adds its root first; that copy's right
      // is the highest number used inside the child's subtree.
      currentLeft = childClones.get(0).getKeywordRight();         //Set currentLeft to the right of the child
    }
    // One step past the last child's right, or past left when there are no children, gives this
    // node's right.
    currentLeft = currentLeft +1;

    clonedKeyword.keywordRight = currentLeft;               //Current right

    return clones;
  }

}
