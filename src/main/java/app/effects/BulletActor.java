package app.effects;

import ads.spawn.EmitterShape;
import ads.spawn.SpawnConfig;
import particles.EmitterDef;

/**
 * A single-emitter shooting actor of type 145 with a fixed rate.
 */
public class BulletActor extends ShootingActor
{
    public BulletActor(AbstractEntityFactoryScene factory, int x, int y, SpawnConfig settings, EmitterShape shape,
        float amount)
    {
        super(factory, x, y, 145, new EmitterDef(amount, 0, shape), settings, -1, -1);
        setRate(0.5288877f);
    }

    @Override
    protected void onValue(float value)
    {
        // Values are applied over the range 0 to 1000.
        applyValue(value, 0, 1000);
    }
}
