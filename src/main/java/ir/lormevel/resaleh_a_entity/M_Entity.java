package ir.lormevel.resaleh_a_entity;

/**
 * One row of the home screen's category tree, as StartActivity builds it and My_Adapter shows it.
 */
public class M_Entity {
    public int _ID;
    public String _Title;
    public String _comment;
    public int _parentID;
    public int _childCount;
    public boolean isOpened;
    public int level;
    public int HasChild;
}
