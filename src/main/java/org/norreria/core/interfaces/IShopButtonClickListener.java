/*
 * ShopButton calls clicked with its bull's id on every click.
 */
package org.norreria.core.interfaces;

public interface IShopButtonClickListener {
    boolean clicked(int id);
}
