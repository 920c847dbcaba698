/*
 * A plain stand-in for the payment provider's wrapper init script (WebResource.WrapperScript),
 * whose real code is the provider's web side and not part of this library. It does nothing; it
 * only lets the code load a script under this name.
 */
