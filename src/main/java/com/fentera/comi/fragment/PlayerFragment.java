/*
 * Declares a player fragment in this package that takes every behaviour unchanged from
 * PPtvPlayerFragment.
 */
package com.fentera.comi.fragment;

import com.fentera.player.fragment.PPtvPlayerFragment;

public class PlayerFragment extends PPtvPlayerFragment {
}
