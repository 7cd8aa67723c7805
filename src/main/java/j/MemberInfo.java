/*
 * Holds the id, names, modifier bits and descriptors of one member, with factories that build a
 * single record or an array from parallel arrays; a null internal name falls back to the plain
 * name.
 */
package j;

public class MemberInfo {

    public String internalName;
    public int id;
    public String name;
    public int modifiers;
    public String desc;
    public String genericDesc;

    public MemberInfo(int id, String internalName, String name, int modifiers,
                      String desc, String genericDesc) {

        if (internalName == null) {
            internalName = name;
        }

        this.internalName = internalName;
        this.id = id;
        this.name = name;
        this.modifiers = modifiers;
        this.desc = desc;
        this.genericDesc = genericDesc;
    }

    public static MemberInfo create(int id, String internalName, String name,
                                    int modifiers, String desc, String genericDesc) {
        return new MemberInfo(id, internalName, name, modifiers, desc, genericDesc);
    }

    public static MemberInfo[] createList(int length, int[] ids, int[] modifiers,
                                          String[] internalNames, String[] names, String[] descs, String[] genericDescs) {

        MemberInfo[] result = new MemberInfo[length];

        // All six arrays share the same index and need at least length entries, or an
        // ArrayIndexOutOfBoundsException is thrown; a length of zero yields an empty array.
        for (int ii = 0; ii < length; ++ii) {
            result[ii] = new MemberInfo(ids[ii], internalNames[ii], names[ii], modifiers[ii], descs[ii], genericDescs[ii]);
        }
        return result;
    }
}
