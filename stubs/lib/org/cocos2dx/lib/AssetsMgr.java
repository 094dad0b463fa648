// Stand-in for the cocos2d-x engine's asset manager: it keeps the zip files added as asset search
// paths, in the order they were added.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetsMgr {
    private static AssetsMgr s_Instance = new AssetsMgr();

    private final List<String> m_SearchPaths = new ArrayList<String>();

    public static AssetsMgr getInstance() {
        return s_Instance;
    }

    // Adds a zip file whose contents the engine then finds as assets.
    public synchronized void addZipPath(String path) {
        m_SearchPaths.add(path);
    }

    // The search paths added so far.
    public synchronized List<String> getSearchPaths() {
        return Collections.unmodifiableList(new ArrayList<String>(m_SearchPaths));
    }
}
