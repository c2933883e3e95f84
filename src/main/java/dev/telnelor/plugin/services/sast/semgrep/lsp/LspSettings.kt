package dev.telnelor.plugin.services.sast.semgrep.lsp

// we blacklist files and folders that are no code
val blackList: Array<String> =
    arrayOf(
        "*.dll","*.so","*.zip","*.eslintrc","*.gitkeep","*.xls","*.xlsx","*.feature",
        "*.eot","*.inv","*.svg","*.css","*.md","*.png","*.scss","*.sh","*.woff","*.ttf",
        "*.woff2","*.eot","*.csv","*.csv","*.snap","*.min.js","*.test.js","*.spec.js",
        "*.spec.ts","*.test.ts","**/jquery.js","**/jquery-3.5.1.js","**/angular-locale",
        "**/underscore.js","**/underscore-1.13.1.js","**/index.rst.txt","**/*_test.py",
        "**/docs/**/index.html","**/test/**/*.json","**/test2/**/*.json","**/tests/**/*.json",
        "**/test_*.json","**/tests_*.json","**/pdfjs/**","**/lib/pdf.js","**/bootstrap.bundle.js",
        "**/bootstrap.js","**/bootstrap-colorpicker/serve.js","**/fullcalendar.js",
        "**/moment-with-locales.js","**/moment.js","**/moment/locale","**/MicrosoftAjax.js",
        "**/MicrosoftAjax.debug.js","**/MicrosoftAjaxSerialization.js","*.test.php",
        "**/index.rst.txt"
    )
