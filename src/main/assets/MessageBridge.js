/*
 * A plain stand-in for the payment provider's message bridge script (WebResource.MessageBridgeScript),
 * whose real code is the provider's web side and not part of this library. It only lets the code
 * run: the page posts through the JavaScript interface window.NativeBridge, and native answers
 * arrive as window message events (WebViewBridge.receiveScript).
 */
(function () {
    if (window.messageBridge) {
        NativeBridge.postMessage(JSON.stringify({ type: "MessageBridgeAlreadyRunning" }));
        return;
    }
    NativeBridge.postMessage(JSON.stringify({ type: "MessageBridgeWillStart" }));
    var receivers = {};
    window.messageBridge = {
        addReceiver: function (name, onMessage) {
            receivers[name] = onMessage;
            NativeBridge.postMessage(JSON.stringify({ type: "ReceiverAdded", receiverName: name }));
        },
        removeReceiver: function (name) {
            delete receivers[name];
            NativeBridge.postMessage(JSON.stringify({ type: "ReceiverRemoved", receiverName: name }));
        },
        postMessage: function (message) {
            NativeBridge.postMessage(JSON.stringify({ type: "MessagePosted", message: message }));
        }
    };
    window.addEventListener("message", function (event) {
        var receiver = event.data && receivers[event.data.receiver];
        if (receiver) receiver(event.data);
    });
})();
