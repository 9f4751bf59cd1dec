/*
 * Plain holder for one search hit, filled by createList and shown by the adapters.
 */
package ir.lormevel.resaleh.search;

public class StructSearch {
    public String Title;
    public String Subject;
    public String Comment;
    public int ID;
    public int parentID;

    public String searchText;
    public int searchType;
}
