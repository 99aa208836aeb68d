package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

/** An actor (voice or cast) of an anime, as the details page lists them. */
public class ActorInfo implements IUnProguardComi {
    public long actor_id;
    public String actor_nick;
    public String actor_avatar;
    public String actor_role;
}
