/*
 * Tells a single map feature apart from a cluster of features.
 */
package com.velbevex.arventosdk.models;

public enum ArvMapObjectType
{
    otFeature,
    otClusterFeature

}
