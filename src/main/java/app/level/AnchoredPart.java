/*
 * Ties a physics actor by a distance joint to another actor found in the current level. The main
 * constructor gets the anchor from SceneNodes.queryFirstAt using the level's actor group, type
 * 20030 and -2; BaseLevel builds type 20030 as a Magnet. It sets flag 131072 on the anchor and
 * joins the two bodies with rest length 0.1, stiffness 1 and collision between them. Copies share
 * the same anchor, and setBodyFilter adds it to the section's actor group once a physics world is
 * given.
 */
package app.level;

import com.nornetor.jmes.math.physics.PhysicsBody;

import app.effects.ActorBase;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.physics.joint.DistanceJoint;
import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import game.launcher.TowerBase;

public class AnchoredPart extends PhysicsActor
    {
    PhysicsActor anchor;

    public AnchoredPart( BaseLevel world, int sink, int objID,
                          DecorAttachment physics, SceneNode vtx )
        {
        super( world, sink, objID, physics, vtx );

        PhysicsFactory simFactory = getPhysicsFactory();
        PhysicsBody baseAxis = getBody();
        // Both casts require the current level to be a TowerBase and the found node to be a
        // PhysicsActor; a null result throws at the next line.
        anchor = (PhysicsActor) SceneNodes.queryFirstAt( ((TowerBase) world.getCurrentLevel()).getActorGroup(), 20030, -2 );
        anchor.set( 131072 );

        DistanceJoint acStrut =
              simFactory.createDistanceJoint( baseAxis, anchor.getBody(),
                                               0.0f, 5.0f, 0.0f, 0.0f );
        acStrut.setRestLength( 0.1f );
        acStrut.setStiffness( 1.0f );
        acStrut.setCollideConnected( true );
        }

    public AnchoredPart( PhysicsActor shape )
        {
        super( shape );
        // The copy reuses the source's anchor object instead of querying again; copying from a
        // PhysicsActor that is not an AnchoredPart leaves anchor null.
        if (shape instanceof AnchoredPart)
            anchor = ((AnchoredPart) shape).anchor;
        }

    @Override
    protected void setBodyFilter( PhysicsWorld simActor )
        {
        super.setBodyFilter( simActor );

        // A null world only runs the inherited filter setup, so the anchor joins the section's
        // group only when a world is supplied.
        if (simActor != null)
            {
            ActorBase view = getSection();
            view.addActor( view.getActorGroup(), anchor );
            }
        }

    @Override
    public Object copy()
        {
        return new AnchoredPart(this);
        }

    }
