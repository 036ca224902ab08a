// { "framework": "Vue" }
// Backend stand-in Weex bundle "tab1" (the real bundle cannot be had here).
new Vue({ el: "#root", render: function (h) { return h("text", "tab1") } });
