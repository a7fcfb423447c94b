// Native half of com.nornetor.box2d: the JNI functions behind the native methods of
// Physics{Body,Contact,ContactPostSolve,ContactPreSolve,JointRevolute,Manager,World}Box2DJNI,
// over Box2D 2.4 (Debian's libbox2d-dev). Built by build.sh as libBobWPackage_Box2D_NativeAndroid.
//
// Every Java object holds a pointer to one of the holders below. A body or joint holder keeps its
// Box2D definition, so values set before the body or joint exists in a world are used when it is
// created there. The world calls back into PhysicsWorldBox2DJNI from its contact listener.

#include <jni.h>
#include <box2d/box2d.h>

#include <algorithm>
#include <cmath>
#include <vector>

namespace {

struct World;

/** Native side of a PhysicsBodyBox2DJNI. */
struct Body {
    b2BodyDef def;
    float friction = 1.0f;
    float restitution = 0.0f;
    bool sensor = false;
    b2Body *body = nullptr;
    World *world = nullptr;
    /** Global reference to the Java body, held while the body is in a world. */
    jobject ref = nullptr;
};

/** Native side of a PhysicsJointRevoluteBox2DJNI. */
struct Joint {
    b2RevoluteJointDef def;
    Body *bodyA = nullptr;
    Body *bodyB = nullptr;
    b2RevoluteJoint *joint = nullptr;
};

/** Native side of the three contact objects: the Box2D contact of the current callback. */
struct Contact {
    b2Contact *contact = nullptr;
    const b2ContactImpulse *impulse = nullptr;
};

/** Method ids of the callbacks in PhysicsWorldBox2DJNI. */
struct CallbackIds {
    jmethodID beginContact = nullptr;
    jmethodID endContact = nullptr;
    jmethodID preSolve = nullptr;
    jmethodID postSolve = nullptr;
};

CallbackIds ids;

bool cacheIds(JNIEnv *env) {
    if (ids.beginContact != nullptr) {
        return true;
    }
    jclass cls = env->FindClass("com/nornetor/box2d/PhysicsWorldBox2DJNI");
    if (cls == nullptr) {
        return false;
    }
    ids.beginContact = env->GetMethodID(cls, "beginContact", "(J)V");
    ids.endContact = env->GetMethodID(cls, "endContact", "(J)V");
    ids.preSolve = env->GetMethodID(cls, "preSolve", "(JJ)V");
    ids.postSolve = env->GetMethodID(cls, "postSolve", "(JJ)V");
    env->DeleteLocalRef(cls);
    return ids.postSolve != nullptr;
}

/** Native side of a PhysicsWorldBox2DJNI: the Box2D world and its listeners. */
struct World : b2ContactListener, b2DestructionListener {
    b2World world;
    jobject ref = nullptr;
    /** The env of the Java call that is running the world (step, body removal, fixture rebuild). */
    JNIEnv *env = nullptr;

    explicit World(const b2Vec2 &gravity) : world(gravity) {
        world.SetContactListener(this);
        world.SetDestructionListener(this);
    }

    // A pending Java exception stops further callbacks; it is thrown when the native call returns.
    void BeginContact(b2Contact *contact) override {
        if (!env->ExceptionCheck()) {
            env->CallVoidMethod(ref, ids.beginContact, (jlong) (intptr_t) contact);
        }
    }

    void EndContact(b2Contact *contact) override {
        if (!env->ExceptionCheck()) {
            env->CallVoidMethod(ref, ids.endContact, (jlong) (intptr_t) contact);
        }
    }

    void PreSolve(b2Contact *contact, const b2Manifold *oldManifold) override {
        if (!env->ExceptionCheck()) {
            env->CallVoidMethod(ref, ids.preSolve, (jlong) (intptr_t) contact, (jlong) (intptr_t) oldManifold);
        }
    }

    void PostSolve(b2Contact *contact, const b2ContactImpulse *impulse) override {
        if (!env->ExceptionCheck()) {
            env->CallVoidMethod(ref, ids.postSolve, (jlong) (intptr_t) contact, (jlong) (intptr_t) impulse);
        }
    }

    /** Box2D destroys the joints of a destroyed body; their holders forget them. */
    void SayGoodbye(b2Joint *joint) override {
        Joint *holder = reinterpret_cast<Joint *>(joint->GetUserData().pointer);
        if (holder != nullptr) {
            holder->joint = nullptr;
        }
    }

    /** Fixtures are only destroyed with their bodies, which keep no fixture holders. */
    void SayGoodbye(b2Fixture *) override {}
};

template <typename T>
T *from(jlong ptr) {
    return reinterpret_cast<T *>((intptr_t) ptr);
}

template <typename T>
jlong to(T *ptr) {
    return (jlong) (intptr_t) ptr;
}

/** Takes the body out of its world, keeping its transform and velocities in the definition. */
void removeBody(JNIEnv *env, Body *h) {
    b2Body *body = h->body;
    if (body == nullptr) {
        return;
    }
    h->def.position = body->GetPosition();
    h->def.angle = body->GetAngle();
    h->def.linearVelocity = body->GetLinearVelocity();
    h->def.angularVelocity = body->GetAngularVelocity();
    h->world->env = env;
    h->world->world.DestroyBody(body);
    h->body = nullptr;
    h->world = nullptr;
    env->DeleteGlobalRef(h->ref);
    h->ref = nullptr;
}

void addFixture(Body *h, const b2Shape &shape, float density) {
    b2FixtureDef fd;
    fd.shape = &shape;
    fd.density = density;
    fd.friction = h->friction;
    fd.restitution = h->restitution;
    fd.isSensor = h->sensor;
    h->body->CreateFixture(&fd);
}

float cross(const b2Vec2 &o, const b2Vec2 &a, const b2Vec2 &b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
}

/**
 * A polygon from its flat x, y list. Box2D takes convex polygons of 3 to 8 points and aborts on a
 * degenerate one, so the convex hull is taken here: no hull (a point or a line) adds nothing, and a
 * hull of more than 8 points is split into a fan of pieces that share its first point.
 */
void addPolygon(Body *h, const float *xy, int n, float density) {
    std::vector<b2Vec2> pts;
    for (int i = 0; i + 1 < n; i += 2) {
        pts.emplace_back(xy[i], xy[i + 1]);
    }
    if (pts.size() < 3) {
        return;
    }
    std::sort(pts.begin(), pts.end(), [](const b2Vec2 &a, const b2Vec2 &b) {
        return a.x < b.x || (a.x == b.x && a.y < b.y);
    });
    // Monotone chain, counter-clockwise, dropping points closer than Box2D welds together.
    std::vector<b2Vec2> hull(2 * pts.size());
    size_t k = 0;
    const float weld = 0.5f * b2_linearSlop;
    for (size_t pass = 0; pass < 2; pass++) {
        const size_t start = k;
        for (size_t j = 0; j < pts.size(); j++) {
            const b2Vec2 &p = pass == 0 ? pts[j] : pts[pts.size() - 1 - j];
            if (k > start && b2DistanceSquared(hull[k - 1], p) < weld * weld) {
                continue;
            }
            while (k >= start + 2 && cross(hull[k - 2], hull[k - 1], p) <= 0.0f) {
                k--;
            }
            hull[k++] = p;
        }
        k--;
    }
    if (k < 3) {
        return;
    }
    hull.resize(k);
    for (size_t first = 1; first + 1 < k; first += b2_maxPolygonVertices - 2) {
        b2Vec2 piece[b2_maxPolygonVertices];
        int count = 0;
        piece[count++] = hull[0];
        for (size_t j = first; j < k && count < b2_maxPolygonVertices; j++) {
            piece[count++] = hull[j];
        }
        float area = 0.0f;
        for (int j = 1; j + 1 < count; j++) {
            area += cross(piece[0], piece[j], piece[j + 1]);
        }
        if (count >= 3 && area > 2.0f * b2_epsilon) {
            b2PolygonShape shape;
            shape.Set(piece, count);
            addFixture(h, shape, density);
        }
    }
}

/** One shape array from PhysicsBodyBox2DJNI.updateNative: a circle, a box or a polygon. */
void addShape(Body *h, const float *v, int n, float density) {
    if (n == 3) {
        b2CircleShape circle;
        circle.m_p.Set(v[0], v[1]);
        circle.m_radius = v[2];
        addFixture(h, circle, density);
    } else if (n == 4) {
        const float hx = 0.5f * (v[2] - v[0]);
        const float hy = 0.5f * (v[3] - v[1]);
        // A flat box has no area, which Box2D refuses.
        if (hx > b2_linearSlop && hy > b2_linearSlop) {
            b2PolygonShape box;
            box.SetAsBox(hx, hy, b2Vec2(v[0] + hx, v[1] + hy), 0.0f);
            addFixture(h, box, density);
        }
    } else {
        addPolygon(h, v, n, density);
    }
}

/** Writes the Java bodies of the contact's fixtures A and B into out[0] and out[1]. */
void fillBodies(JNIEnv *env, b2Contact *contact, jobjectArray out) {
    b2Fixture *fixtures[2] = {contact->GetFixtureA(), contact->GetFixtureB()};
    for (int i = 0; i < 2; i++) {
        Body *h = reinterpret_cast<Body *>(fixtures[i]->GetBody()->GetUserData().pointer);
        env->SetObjectArrayElement(out, i, h != nullptr ? h->ref : nullptr);
    }
}

void setPair(JNIEnv *env, jfloatArray out, jint offset, const b2Vec2 &v) {
    const jfloat xy[2] = {v.x, v.y};
    env->SetFloatArrayRegion(out, offset, 2, xy);
}

} // namespace

extern "C" {

// ---- PhysicsManagerBox2DJNI ----

/** Looks up the world callbacks once, before the first world is made. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsManagerBox2DJNI_newManager(JNIEnv *env, jobject) {
    cacheIds(env);
}

// ---- PhysicsWorldBox2DJNI ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_newWorld(JNIEnv *env, jobject thiz,
        jfloat gravityX, jfloat gravityY) {
    if (!cacheIds(env)) {
        return 0;
    }
    World *w = new World(b2Vec2(gravityX, gravityY));
    w->ref = env->NewGlobalRef(thiz);
    w->env = env;
    return to(w);
}

/** Frees the world; bodies and joints still in it go back to having no native counterpart. */
JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_destroyWorld(JNIEnv *env, jobject,
        jlong worldPtr) {
    World *w = from<World>(worldPtr);
    if (w == nullptr) {
        return 0;
    }
    for (b2Joint *j = w->world.GetJointList(); j != nullptr; j = j->GetNext()) {
        Joint *holder = reinterpret_cast<Joint *>(j->GetUserData().pointer);
        if (holder != nullptr) {
            holder->joint = nullptr;
        }
    }
    for (b2Body *b = w->world.GetBodyList(); b != nullptr; b = b->GetNext()) {
        Body *h = reinterpret_cast<Body *>(b->GetUserData().pointer);
        if (h != nullptr) {
            h->body = nullptr;
            h->world = nullptr;
            env->DeleteGlobalRef(h->ref);
            h->ref = nullptr;
        }
    }
    // The world is destroyed without listener calls.
    w->world.SetContactListener(nullptr);
    w->world.SetDestructionListener(nullptr);
    env->DeleteGlobalRef(w->ref);
    delete w;
    return 0;
}

/** One step of 1/hertz seconds. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_processWorldNative(JNIEnv *env, jobject,
        jlong worldPtr, jint hertz, jint velocityIterations, jint positionIterations) {
    World *w = from<World>(worldPtr);
    if (hertz <= 0) {
        return;
    }
    w->env = env;
    w->world.Step(1.0f / (float) hertz, velocityIterations, positionIterations);
}

/** The Java bodies of the world that move (not static) and are enabled, up to capacity. */
JNIEXPORT jint JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_addActiveBodies(JNIEnv *env, jobject,
        jlong worldPtr, jobjectArray out, jint capacity) {
    World *w = from<World>(worldPtr);
    jint count = 0;
    for (b2Body *b = w->world.GetBodyList(); b != nullptr && count < capacity; b = b->GetNext()) {
        Body *h = reinterpret_cast<Body *>(b->GetUserData().pointer);
        if (h != nullptr && b->GetType() != b2_staticBody && b->IsEnabled()) {
            env->SetObjectArrayElement(out, count++, h->ref);
        }
    }
    return count;
}

/** Joins two bodies rigidly where they are now, at the centre of body A. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsWorldBox2DJNI_weldBodies(JNIEnv *, jobject,
        jlong worldPtr, jlong bodyAPtr, jlong bodyBPtr) {
    World *w = from<World>(worldPtr);
    Body *a = from<Body>(bodyAPtr);
    Body *b = from<Body>(bodyBPtr);
    if (a->body == nullptr || b->body == nullptr || a->body == b->body) {
        return;
    }
    b2WeldJointDef def;
    def.Initialize(a->body, b->body, a->body->GetWorldCenter());
    w->world.CreateJoint(&def);
}

// ---- PhysicsBodyBox2DJNI ----

/**
 * The definition of a body not yet in a world: type (0 static, 1 dynamic, 2 kinematic), created
 * asleep, friction, gravity scale, linear and angular damping, restitution, and sensor.
 */
JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_newBody(JNIEnv *, jobject,
        jint type, jboolean asleep, jfloat friction, jfloat gravityScale, jfloat linearDamping,
        jfloat angularDamping, jfloat restitution, jboolean sensor) {
    Body *h = new Body();
    h->def.type = type == 1 ? b2_dynamicBody : type == 2 ? b2_kinematicBody : b2_staticBody;
    h->def.awake = !asleep;
    h->def.gravityScale = gravityScale;
    h->def.linearDamping = linearDamping;
    h->def.angularDamping = angularDamping;
    h->def.userData.pointer = reinterpret_cast<uintptr_t>(h);
    h->friction = friction;
    h->restitution = restitution;
    h->sensor = sensor;
    return to(h);
}

/**
 * Creates the body in the world on the first call, else replaces its fixtures: one per shape
 * array, with the given density. bullet turns on continuous collision for a fast body.
 */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_updateBodyNative(JNIEnv *env, jobject thiz,
        jlong bodyPtr, jlong worldPtr, jboolean bullet, jfloat density, jobjectArray shapes) {
    Body *h = from<Body>(bodyPtr);
    World *w = from<World>(worldPtr);
    if (h->body != nullptr && h->world != w) {
        removeBody(env, h);
    }
    w->env = env;
    h->def.bullet = bullet;
    if (h->body == nullptr) {
        h->body = w->world.CreateBody(&h->def);
        h->world = w;
        h->ref = env->NewGlobalRef(thiz);
    } else {
        while (h->body->GetFixtureList() != nullptr) {
            h->body->DestroyFixture(h->body->GetFixtureList());
        }
        h->body->SetBullet(bullet);
    }
    const jsize count = env->GetArrayLength(shapes);
    for (jsize i = 0; i < count; i++) {
        jfloatArray values = (jfloatArray) env->GetObjectArrayElement(shapes, i);
        const jsize n = env->GetArrayLength(values);
        std::vector<float> v(n);
        env->GetFloatArrayRegion(values, 0, n, v.data());
        env->DeleteLocalRef(values);
        addShape(h, v.data(), n, density);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_removeFromWorld(JNIEnv *env, jobject,
        jlong bodyPtr, jlong worldPtr) {
    Body *h = from<Body>(bodyPtr);
    if (h->world == from<World>(worldPtr)) {
        removeBody(env, h);
    }
}

JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_isBodyNativeCreated(JNIEnv *, jobject,
        jlong bodyPtr) {
    return from<Body>(bodyPtr)->body != nullptr;
}

/** x, y, cos and sin of the angle; true while the body exists and is awake, that is, moves. */
JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getTransform(JNIEnv *env, jobject,
        jlong bodyPtr, jfloatArray out) {
    b2Body *body = from<Body>(bodyPtr)->body;
    if (body == nullptr) {
        return JNI_FALSE;
    }
    const b2Transform &t = body->GetTransform();
    const jfloat values[4] = {t.p.x, t.p.y, t.q.c, t.q.s};
    env->SetFloatArrayRegion(out, 0, 4, values);
    return body->IsAwake();
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setTransform(JNIEnv *, jobject,
        jlong bodyPtr, jfloat x, jfloat y, jfloat angle) {
    Body *h = from<Body>(bodyPtr);
    h->def.position.Set(x, y);
    h->def.angle = angle;
    if (h->body != nullptr) {
        h->body->SetTransform(h->def.position, angle);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getLinearVelocity(JNIEnv *env, jobject,
        jlong bodyPtr, jfloatArray out) {
    Body *h = from<Body>(bodyPtr);
    setPair(env, out, 0, h->body != nullptr ? h->body->GetLinearVelocity() : h->def.linearVelocity);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setLinearVelocity(JNIEnv *, jobject,
        jlong bodyPtr, jfloat x, jfloat y) {
    Body *h = from<Body>(bodyPtr);
    h->def.linearVelocity.Set(x, y);
    if (h->body != nullptr) {
        h->body->SetLinearVelocity(h->def.linearVelocity);
    }
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getAngularVelocity(JNIEnv *, jobject,
        jlong bodyPtr) {
    Body *h = from<Body>(bodyPtr);
    return h->body != nullptr ? h->body->GetAngularVelocity() : h->def.angularVelocity;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_setAngularVelocity(JNIEnv *, jobject,
        jlong bodyPtr, jfloat velocity) {
    Body *h = from<Body>(bodyPtr);
    h->def.angularVelocity = velocity;
    if (h->body != nullptr) {
        h->body->SetAngularVelocity(velocity);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_applyForce(JNIEnv *, jobject,
        jlong bodyPtr, jfloat x, jfloat y) {
    b2Body *body = from<Body>(bodyPtr)->body;
    if (body != nullptr) {
        body->ApplyForceToCenter(b2Vec2(x, y), true);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_applyLinearImpulse(JNIEnv *, jobject,
        jlong bodyPtr, jfloat x, jfloat y) {
    b2Body *body = from<Body>(bodyPtr)->body;
    if (body != nullptr) {
        body->ApplyLinearImpulseToCenter(b2Vec2(x, y), true);
    }
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_getGravityScale(JNIEnv *, jobject,
        jlong bodyPtr) {
    Body *h = from<Body>(bodyPtr);
    return h->body != nullptr ? h->body->GetGravityScale() : h->def.gravityScale;
}

/** True while the body moves faster than either tolerance, which keeps it from resting. */
JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsBodyBox2DJNI_forcesActive(JNIEnv *, jobject,
        jlong bodyPtr, jfloat linearTolerance, jfloat angularTolerance) {
    b2Body *body = from<Body>(bodyPtr)->body;
    if (body == nullptr) {
        return JNI_FALSE;
    }
    return body->GetLinearVelocity().LengthSquared() > linearTolerance * linearTolerance
        || std::fabs(body->GetAngularVelocity()) > angularTolerance;
}

// ---- PhysicsJointRevoluteBox2DJNI ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_newJoint(JNIEnv *, jobject) {
    return to(new Joint());
}

/**
 * The joint's definition: the bodies, the anchors in each body's frame, whether the bodies
 * collide, the angle limits, the reference angle (the joint's "softness"), and the motor: its
 * speed (the joint's "motorForce") and its maximum torque (the joint's "motorSpeed").
 */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_updateJointDefNative(JNIEnv *, jobject,
        jlong jointPtr, jlong bodyAPtr, jlong bodyBPtr, jfloat anchorAX, jfloat anchorAY, jfloat anchorBX,
        jfloat anchorBY, jboolean collideConnected, jfloat lowerAngle, jfloat upperAngle, jfloat referenceAngle,
        jboolean limitEnabled, jboolean motorEnabled, jfloat motorSpeed, jfloat maxMotorTorque) {
    Joint *h = from<Joint>(jointPtr);
    h->bodyA = from<Body>(bodyAPtr);
    h->bodyB = from<Body>(bodyBPtr);
    b2RevoluteJointDef &def = h->def;
    def.localAnchorA.Set(anchorAX, anchorAY);
    def.localAnchorB.Set(anchorBX, anchorBY);
    def.collideConnected = collideConnected;
    def.lowerAngle = lowerAngle;
    def.upperAngle = upperAngle;
    def.referenceAngle = referenceAngle;
    def.enableLimit = limitEnabled;
    def.enableMotor = motorEnabled;
    def.motorSpeed = motorSpeed;
    def.maxMotorTorque = maxMotorTorque;
}

/** (Re)creates the joint in the world from its definition, once both bodies exist there. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_updateJointNative(JNIEnv *, jobject,
        jlong jointPtr, jlong worldPtr) {
    Joint *h = from<Joint>(jointPtr);
    World *w = from<World>(worldPtr);
    if (h->joint != nullptr) {
        w->world.DestroyJoint(h->joint);
        h->joint = nullptr;
    }
    if (h->bodyA == nullptr || h->bodyB == nullptr || h->bodyA->body == nullptr || h->bodyB->body == nullptr
            || h->bodyA->body == h->bodyB->body) {
        return;
    }
    h->def.bodyA = h->bodyA->body;
    h->def.bodyB = h->bodyB->body;
    h->def.userData.pointer = reinterpret_cast<uintptr_t>(h);
    h->joint = static_cast<b2RevoluteJoint *>(w->world.CreateJoint(&h->def));
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_destroyJointNative(JNIEnv *, jobject,
        jlong jointPtr, jlong worldPtr) {
    Joint *h = from<Joint>(jointPtr);
    if (h->joint != nullptr) {
        from<World>(worldPtr)->world.DestroyJoint(h->joint);
        h->joint = nullptr;
    }
}

JNIEXPORT jboolean JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_isJointNativeCreated(JNIEnv *, jobject,
        jlong jointPtr) {
    return from<Joint>(jointPtr)->joint != nullptr;
}

/** The angle of body B relative to body A, less the reference angle. */
JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_getAngleCurrent(JNIEnv *, jobject,
        jlong jointPtr) {
    Joint *h = from<Joint>(jointPtr);
    // A joint that is not in a world has not turned.
    return h->joint != nullptr ? h->joint->GetJointAngle() : 0.0f;
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_onSetAngle(JNIEnv *, jobject,
        jlong jointPtr, jfloat lower, jfloat upper) {
    Joint *h = from<Joint>(jointPtr);
    h->def.lowerAngle = lower;
    h->def.upperAngle = upper;
    if (h->joint != nullptr) {
        h->joint->SetLimits(lower, upper);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_setMotorSpeed(JNIEnv *, jobject,
        jlong jointPtr, jfloat speed) {
    Joint *h = from<Joint>(jointPtr);
    h->def.motorSpeed = speed;
    if (h->joint != nullptr) {
        h->joint->SetMotorSpeed(speed);
    }
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsJointRevoluteBox2DJNI_setMotorTorqueMax(JNIEnv *, jobject,
        jlong jointPtr, jfloat torque) {
    Joint *h = from<Joint>(jointPtr);
    h->def.maxMotorTorque = torque;
    if (h->joint != nullptr) {
        h->joint->SetMaxMotorTorque(torque);
    }
}

// ---- PhysicsContactBox2DJNI (begin and end of a contact) ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactBox2DJNI_newContact(JNIEnv *, jobject) {
    return to(new Contact());
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactBox2DJNI_setNativeContact(JNIEnv *env, jobject,
        jlong contactPtr, jlong address, jobjectArray outBodies) {
    Contact *h = from<Contact>(contactPtr);
    h->contact = from<b2Contact>(address);
    fillBodies(env, h->contact, outBodies);
}

// ---- PhysicsContactPreSolveBox2DJNI ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_newContact(JNIEnv *, jobject) {
    return to(new Contact());
}

/** The contact and the manifold it had before this step (not needed by the Java side). */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_setNativeContact(JNIEnv *env, jobject,
        jlong contactPtr, jlong contact, jlong, jobjectArray outBodies) {
    Contact *h = from<Contact>(contactPtr);
    h->contact = from<b2Contact>(contact);
    fillBodies(env, h->contact, outBodies);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPreSolveBox2DJNI_setTangentSpeed(JNIEnv *, jobject,
        jlong contactPtr, jfloat speed) {
    from<Contact>(contactPtr)->contact->SetTangentSpeed(speed);
}

// ---- PhysicsContactPostSolveBox2DJNI ----

JNIEXPORT jlong JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_newContact(JNIEnv *, jobject) {
    return to(new Contact());
}

/** The contact and the impulses the solver applied to it. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_setNativeContact(JNIEnv *env, jobject,
        jlong contactPtr, jlong contact, jlong impulse, jobjectArray outBodies) {
    Contact *h = from<Contact>(contactPtr);
    h->contact = from<b2Contact>(contact);
    h->impulse = from<const b2ContactImpulse>(impulse);
    fillBodies(env, h->contact, outBodies);
}

/** The contact normal in world coordinates, from body A to body B. */
JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNormal(JNIEnv *env, jobject,
        jlong contactPtr, jfloatArray out) {
    b2WorldManifold manifold;
    from<Contact>(contactPtr)->contact->GetWorldManifold(&manifold);
    setPair(env, out, 0, manifold.normal);
}

JNIEXPORT void JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getPoint(JNIEnv *env, jobject,
        jlong contactPtr, jfloatArray out, jint index) {
    b2WorldManifold manifold;
    from<Contact>(contactPtr)->contact->GetWorldManifold(&manifold);
    setPair(env, out, 0, manifold.points[index]);
}

JNIEXPORT jint JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNumImpulses(JNIEnv *, jobject,
        jlong contactPtr) {
    return from<Contact>(contactPtr)->impulse->count;
}

JNIEXPORT jfloat JNICALL Java_com_nornetor_box2d_PhysicsContactPostSolveBox2DJNI_getNormalImpulse(JNIEnv *, jobject,
        jlong contactPtr, jint index) {
    return from<Contact>(contactPtr)->impulse->normalImpulses[index];
}

} // extern "C"
