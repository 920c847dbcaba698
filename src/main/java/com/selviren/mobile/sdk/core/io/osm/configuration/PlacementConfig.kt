/*
 * Gson models of the placement endpoint's response. A placement holds content with an ordered node
 * list plus an impression URL, and a failed request's body maps to PlacementConfigError. A node
 * keeps type and name as raw strings, so values outside the enums below still parse.
 */
package com.selviren.mobile.sdk.core.io.osm.configuration

import com.google.gson.annotations.SerializedName

/**
 * A placement as returned by the placement endpoint. Fields are nullable because Gson leaves
 * absent JSON keys as null.
 *
 * @property content the nodes to render.
 * @property impressionUrl the URL to call once the placement is shown.
 */
internal data class PlacementConfig(
    @SerializedName("content") val content: PlacementConfigContent?,
    @SerializedName("impressionUrl") val impressionUrl: String?
)

/**
 * The nodes of a placement, in display order.
 */
internal data class PlacementConfigContent(
    @SerializedName("nodes") val nodes: List<PlacementConfigNode>?
)

/**
 * One element of a placement.
 *
 * @property type a [PlacementConfigNodeType] name.
 * @property name a [PlacementConfigNodeName] name.
 * @property value the text of a text node.
 * @property label the label of an action node.
 * @property url the target of an action node or the source of an image node.
 * @property alt the alternative text of an image node.
 */
internal data class PlacementConfigNode(
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("alt") val alt: String?
)

/**
 * Kinds of placement nodes.
 */
internal enum class PlacementConfigNodeType {
    /**
     * These constants have no custom serialized names, so their upper-case names are their only
     * text form; valueOf on a node's type would need that exact spelling.
     */
    TEXT, ACTION, IMAGE
}

/**
 * Roles of placement nodes.
 */
internal enum class PlacementConfigNodeName {
    /**
     * Upper-case, like the node types, for comparison with a node's name text.
     */
    TEXT_MAIN, TEXT_LEGAL, ACTION_LEARN_MORE, ACTION_PREQUALIFY, KLARNA_BADGE, KLARNA_LOGO
}

/**
 * The error body of a failed placement request.
 *
 * @property errorMessage the reason given by the endpoint.
 */
internal data class PlacementConfigError(
    @SerializedName("errorMessage") val errorMessage: String?
)
