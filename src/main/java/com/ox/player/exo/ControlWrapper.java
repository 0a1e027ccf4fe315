package com.ox.player.exo;

/** Joins the VideoView and its controller: what the components call reaches one of the two. */
public class ControlWrapper {
}
