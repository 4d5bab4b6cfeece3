// Stand-in for the Cocos2d-x engine's JS bridge (the game's JS engine is a host program, not
// rebuilt here): each script the app sends to the game is recorded and printed.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String js) {
        synchronized (evaluated) {
            evaluated.add(js);
        }
        System.out.println("JS> " + js);
        return 1;
    }

    /** The scripts evaluated so far, oldest first. */
    public static List<String> evaluated() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }

    public static void clear() {
        synchronized (evaluated) {
            evaluated.clear();
        }
    }
}
