/*
 * Value holder carrying a kind, a step and a speed. The no-argument form starts at kind 0, step 1
 * and speed 0, and copies take all three fields.
 */
package ads.loader;

import ads.sort.ValueHolder;

/**
 * Value holder with a kind, a step and a speed.
 */
public class Spot extends ValueHolder
{
    public int kind, step;
    public float speed;

    public Spot()
    {
        this(0, 1, 0.0f);
    }

    public Spot(int kind, int step, float kindToSpeed)
    {
        this.kind = kind;
        this.step = step;
        this.speed = kindToSpeed;
    }

    public Spot(Spot copy)
    {
        super(copy);
        this.kind = copy.kind;
        this.step = copy.step;
        this.speed = copy.speed;
    }

    @Override
    public Object copy()
    {
        return new Spot(this);
    }
}
