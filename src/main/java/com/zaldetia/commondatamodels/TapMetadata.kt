package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

// Define the TapMetadata class with udf1 and udf2 properties
@Serializable
data class TapMetadata(
    var udf1: String = "test 1",
    var udf2: String = "test 1"
)
