// Stand-in for the cocos2d-x engine's activity: on creation it asks the subclass for its renderer
// and keeps it, as the engine does when it sets up its drawing surface.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxRenderer m_Renderer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Renderer = createCocos2dxRenderer();
    }

    // The renderer that draws the game; the subclass supplies it.
    public abstract Cocos2dxRenderer createCocos2dxRenderer();

    // The renderer obtained in onCreate, null before it.
    public Cocos2dxRenderer getRenderer() {
        return m_Renderer;
    }
}
