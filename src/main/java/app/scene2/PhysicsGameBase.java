/*
 * Game base whose static block loads the native Box2D library on class load, before any JNI
 * physics manager is created.
 */
package app.scene2;

import app.physics.joint.PhysicsFactory;
import com.nornetor.box2d.PhysicsManagerBox2DJNI;
import app.core.GameBase;

public abstract class PhysicsGameBase extends GameBase
{
    static {
        System.loadLibrary("BobWPackage_Box2D_NativeAndroid");
    }
    
    @Override
    public PhysicsFactory createPhysicsManager() {
        return new PhysicsManagerBox2DJNI();
    }
}
