/*
 * A plain stand-in for the payment provider's wrapper init script (WebResource.WrapperScript),
 * whose real code is the provider's web side and not part of this library. It only lets the code
 * run: it tells the page, after the message bridge script, that the bridge is ready.
 */
(function () {
    window.dispatchEvent(new Event("messageBridgeReady"));
})();
