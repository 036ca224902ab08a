// { "framework": "Vue" }
// Backend stand-in Weex bundle "details" (the real bundle cannot be had here).
new Vue({ el: "#root", render: function (h) { return h("text", "details") } });
