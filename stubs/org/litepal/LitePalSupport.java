// A small working replacement for LitePal's LitePalSupport (the LitePal library is not served here):
// the base of the db.* entities, with the three instance methods the project calls.
package org.litepal;

public class LitePalSupport {

    /** Row id in the entity's table; 0 while the object is not saved. */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the object, or updates its row when it was saved or loaded before. */
    public boolean save() {
        return LitePal.save(this);
    }

    /** Removes the object's row; the object counts as unsaved afterwards. */
    public int delete() {
        return LitePal.delete(this);
    }
}
