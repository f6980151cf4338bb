<?xml version="1.0" encoding="utf-8"?>
<!-- Turns a page's XML (page, title, para, aya, hamish) into a whole HTML document.
     The Java replaces FONT_SIZE, FONT_COLOR, FONT_FAMILY, FONT_FILE and BACKGROUND_COLOR
     before the transform. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="utf-8" indent="no"/>

<xsl:template match="/">
<html dir="rtl">
<head>
<style>
@font-face { font-family: FONT_FAMILY; src: url('fonts/FONT_FILE'); }
body { font-size: FONT_SIZEpx; color: FONT_COLOR; background-color: BACKGROUND_COLOR; font-family: FONT_FAMILY; direction: rtl; }
h3 { text-align: center; }
p { text-align: justify; line-height: 1.6; }
.aya { color: #1b5e20; }
.hamish { color: #b71c1c; text-decoration: none; }
</style>
</head>
<body>
<xsl:apply-templates select="page"/>
</body>
</html>
</xsl:template>

<xsl:template match="page"><xsl:apply-templates select="title|para"/></xsl:template>
<xsl:template match="title"><h3><xsl:apply-templates/></h3></xsl:template>
<xsl:template match="para"><p><xsl:apply-templates/></p></xsl:template>
<xsl:template match="aya"><span class="aya">﴿<xsl:apply-templates/>﴾</span></xsl:template>
<xsl:template match="hamish"><a class="hamish" href="#" onclick="Android.showHamish(this.getAttribute('data-note'));return false;" data-note="{.}">*</a></xsl:template>

</xsl:stylesheet>
