/*
 * An animator node whose type code comes from toHash: 3 becomes 10, 9 becomes 11, and anything
 * else becomes -1, which createCurve turns into a SampledCurve.
 */
package app.anim;

public class TypedAnimNode extends AnimatorNode {
    public TypedAnimNode(int typeHash, int fromHash, int toHash, String memberName, int[] keys) {
        super(typeHash, fromHash, toHash, memberName, typeToCode(toHash), keys);
    }

    public static int typeToCode(int i) {
        switch (i) {
            case 3:
                return 10;
            case 9:
                return 11;
            default:
                return -1;
        }
    }
}
