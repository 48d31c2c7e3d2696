package com.calvotro.sdk.gosdk.cs.model

/** Body of the tokenize call: the card data as `key='value';` fields after the `gwz;` prefix. */
data class TokenizeRequest(val pfx: String)

data class TokenizeResponse(val token: String)
