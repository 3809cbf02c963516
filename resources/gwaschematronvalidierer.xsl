<?xml version="1.0" encoding="UTF-8"?>
<!-- GWA-Liefervereinbarung als kompilierter Schematron-Validierer: schreibt das Ergebnis als SVRL -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:svrl="http://purl.oclc.org/dsdl/svrl"
	xpath-default-namespace="http://www.destatis.de/schema/datml-raw/2.0/de">
	<xsl:template match="/">
		<svrl:schematron-output title="GWA-Liefervereinbarung">
			<xsl:apply-templates select="//nachricht | //satz"/>
		</svrl:schematron-output>
	</xsl:template>
	<xsl:template match="nachricht">
		<xsl:if test="not(erhebung = 'GWA')">
			<svrl:failed-assert test="erhebung = 'GWA'" location="{path()}">
				<svrl:text>Die Erhebung der Nachricht ist nicht GWA.</svrl:text>
			</svrl:failed-assert>
		</xsl:if>
	</xsl:template>
	<xsl:template match="satz">
		<xsl:if test="not(count(merkmal[@name = 'Anzeigeart']) = 1 and merkmal[@name = 'Anzeigeart'] = ('1', '2', '3'))">
			<svrl:failed-assert test="count(merkmal[@name = 'Anzeigeart']) = 1 and merkmal[@name = 'Anzeigeart'] = ('1', '2', '3')" location="{path()}">
				<svrl:text>Der Satz braucht genau eine Anzeigeart 1 (Anmeldung), 2 (Ummeldung) oder 3 (Abmeldung).</svrl:text>
			</svrl:failed-assert>
		</xsl:if>
		<xsl:if test="not(merkmal[@name = 'Gemeindeschluessel'][matches(., '^[0-9]{8}$')])">
			<svrl:failed-assert test="merkmal[@name = 'Gemeindeschluessel'][matches(., '^[0-9]{{8}}$')]" location="{path()}">
				<svrl:text>Der Satz braucht einen achtstelligen Gemeindeschlüssel.</svrl:text>
			</svrl:failed-assert>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
