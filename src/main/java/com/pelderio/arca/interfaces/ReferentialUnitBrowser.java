package com.pelderio.arca.interfaces;

/**
 * Interface de navigation d'unités de référentiel.
 */
public interface ReferentialUnitBrowser
{
    /**
     * Retourne le nom du référentiel propre à l'unité de référentiel.
     */
    public String getReferentialName();
}
