/*
 * Holds one facilitator in a static field that setFacilitator replaces; getFacilitator returns
 * null until the first set.
 */
package com.velsavio.framework;

/**
 * Where framework code and plug-ins find the activity that hosts the game.
 */
public class Velsavio
{
    private static VelsavioFacilitator facilitator;

    public static void setFacilitator(VelsavioFacilitator activityFacilitator)
    {
        facilitator = activityFacilitator;
    }

    public static VelsavioFacilitator getFacilitator()
    {
        return facilitator;
    }
}
