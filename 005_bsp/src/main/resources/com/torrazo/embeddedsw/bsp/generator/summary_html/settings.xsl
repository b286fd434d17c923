<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a BSP settings document into summary.html: the BSP, its settings,
     memory map, linker regions and sections, drivers and software packages. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:sch="http://www.torrazo.com/embeddedsw/bsp/schema">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/">
    <xsl:apply-templates select="sch:Settings"/>
  </xsl:template>

  <xsl:template match="sch:Settings">
    <html>
      <head>
        <title>BSP Summary: <xsl:value-of select="BspType"/> on <xsl:value-of select="Cpu"/></title>
        <style type="text/css">
          body { font-family: sans-serif; font-size: 10pt; }
          table { border-collapse: collapse; margin-bottom: 1em; }
          th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; }
          th { background: #ddd; }
        </style>
      </head>
      <body>
        <h1>BSP Summary</h1>
        <table>
          <tr><th>BSP type</th><td><xsl:value-of select="BspType"/></td></tr>
          <tr><th>BSP version</th><td><xsl:value-of select="BspVersion"/></td></tr>
          <tr><th>CPU</th><td><xsl:value-of select="Cpu"/></td></tr>
          <tr><th>Design file</th><td><xsl:value-of select="SopcDesignFile"/></td></tr>
          <tr><th>Settings file</th><td><xsl:value-of select="BspSettingsFile"/></td></tr>
          <tr><th>Generated</th><td><xsl:value-of select="BspGeneratedTimeStamp"/></td></tr>
          <tr><th>Generated in</th><td><xsl:value-of select="BspGeneratedLocation"/></td></tr>
        </table>

        <h2>Settings</h2>
        <table>
          <tr><th>Name</th><th>Value</th><th>Default</th><th>Type</th><th>Destination</th><th>Description</th></tr>
          <xsl:for-each select="Setting">
            <tr>
              <td><xsl:value-of select="SettingName"/></td>
              <td><xsl:value-of select="Value"/></td>
              <td><xsl:value-of select="DefaultValue"/></td>
              <td><xsl:value-of select="Type"/></td>
              <td><xsl:value-of select="DestinationFile"/></td>
              <td><xsl:value-of select="Description"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Memory Map</h2>
        <table>
          <tr><th>Slave</th><th>Address range</th><th>Span</th><th>Attributes</th></tr>
          <xsl:for-each select="MemoryMap">
            <tr>
              <td><xsl:value-of select="slaveDescriptor"/></td>
              <td><xsl:value-of select="addressRange"/></td>
              <td><xsl:value-of select="addressSpan"/></td>
              <td><xsl:value-of select="attributes"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Linker Regions</h2>
        <table>
          <tr><th>Region</th><th>Memory</th><th>Offset</th><th>Size</th><th>Base address</th><th>Address range</th></tr>
          <xsl:for-each select="LinkerRegion">
            <tr>
              <td><xsl:value-of select="regionName"/></td>
              <td><xsl:value-of select="memoryName"/></td>
              <td><xsl:value-of select="offset"/></td>
              <td><xsl:value-of select="size"/></td>
              <td><xsl:value-of select="baseAddress"/></td>
              <td><xsl:value-of select="addressRange"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Linker Sections</h2>
        <table>
          <tr><th>Section</th><th>Region</th></tr>
          <xsl:for-each select="LinkerSection">
            <tr>
              <td><xsl:value-of select="sectionName"/></td>
              <td><xsl:value-of select="regionName"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Drivers</h2>
        <table>
          <tr><th>Module</th><th>Driver</th><th>Version</th></tr>
          <xsl:for-each select="DriverPackageInfo">
            <tr>
              <td><xsl:value-of select="moduleName"/></td>
              <td><xsl:value-of select="name"/></td>
              <td><xsl:value-of select="version"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Software Packages</h2>
        <table>
          <tr><th>Package</th><th>Version</th></tr>
          <xsl:for-each select="SoftwarePackageInfo">
            <tr>
              <td><xsl:value-of select="name"/></td>
              <td><xsl:value-of select="version"/></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
