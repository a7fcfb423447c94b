package run;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

/**
 * GLES20 as the host plays it, beside Robolectric's (which hands out shader and program ids and
 * reports them compiled and linked): a program's attributes are those its shaders' sources
 * declare, in order, and any other name is inactive (-1), as a GL driver answers. Nothing is
 * drawn.
 */
@Implements(GLES20.class)
public class HostGles20 extends ShadowGLES20 {

    private static final Pattern ATTRIBUTE = Pattern.compile("\\battribute\\s+\\w+\\s+(\\w+)\\s*;");
    private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+\\w+\\s+(\\w+)\\s*(\\[\\s*\\d+\\s*\\])?\\s*;");
    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, List<Integer>> programShaders = new HashMap<>();

    @Resetter
    public static void reset() {
        sources.clear();
        programShaders.clear();
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        programShaders.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return locate(ATTRIBUTE, program, name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        int bracket = name.indexOf('[');
        return locate(UNIFORM, program, bracket < 0 ? name : name.substring(0, bracket));
    }

    /**
     * The position of the name among the active declarations of the program's shaders, or -1. As
     * a GL compiler does, a declaration that the code does not use is inactive.
     */
    private static int locate(Pattern declaration, int program, String name) {
        StringBuilder all = new StringBuilder();
        List<Integer> shaders = programShaders.getOrDefault(program, new ArrayList<>());
        for (int shader : shaders) {
            all.append(sources.getOrDefault(shader, "")).append('\n');
        }
        int location = 0;
        Matcher m = declaration.matcher(all);
        while (m.find()) {
            if (isUsed(all, m.group(1))) {
                if (m.group(1).equals(name)) {
                    return location;
                }
                location++;
            }
        }
        return -1;
    }

    /** True when the name occurs besides its declaration. */
    private static boolean isUsed(CharSequence source, String name) {
        Matcher m = Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(source);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count > 1;
    }
}
