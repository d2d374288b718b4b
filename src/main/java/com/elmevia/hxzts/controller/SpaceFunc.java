/*
 * Adds no members of its own to MainFunc.
 */
package com.elmevia.hxzts.controller;

public class SpaceFunc extends MainFunc {
}
