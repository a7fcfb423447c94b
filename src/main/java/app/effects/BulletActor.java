/*
 * Sets up a shooting actor with one particle emitter built from the given shape and amount, a
 * fixed spin rate, and a color fade in spawnEmit.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.SizedItem;

public class BulletActor extends ShootingActor
{
    public BulletActor(AbstractEntityFactoryScene factory, int x, int y, RasterImage settings, ImageFragment shape,
        float amount)
    {
        // ShootingActor wraps this single SizedItem in a one-element emitter array, so
        // getEmitter(0) returns it.
        super(factory, x, y, 145, new SizedItem(amount, 0, shape), settings, -1, -1);
        setSpinRate(0.5288877f);
    }

    @Override
    protected void spawnEmit(float value)
    {
        // Particles fade out over their first 1000 ms and are then removed.
        fadeColors(value, 0, 1000);
    }
}
