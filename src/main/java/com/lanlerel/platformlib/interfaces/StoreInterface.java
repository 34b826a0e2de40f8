package com.lanlerel.platformlib.interfaces;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface StoreInterface
{
	static class PurchaseInfo
	{
		public PurchaseInfo(String sku, String token, String signature)
		{
			m_Sku = sku;
			m_Token = token;
			m_Signature = signature;
		}

		public String m_Sku;
		public String m_Token;
		public String m_Signature;
	}
	
	static class SkuInfo
	{
		public int m_Type;
		public String m_Sku;
		public String m_IsoCurrency;
		public String m_CurrencySymbol;
		public String m_StringPrice;
		public String m_PriceFormat;
		public float m_NumericPrice;
		public float m_IsoPrice;
		public String m_Title;
		public String m_Description;
		
		// Formats price string received from store page to get numeric value, currency symbol, and price format.
		// Ignores possible non-numeric characters like '.' or ',' which might be used in very uncommon (broken) price strings.
		public void SetPrice(final String stringValue)
		{
			// Stored before parsing so the raw store string survives when parsing fails.
			m_StringPrice = stringValue;

			// Groups: optional non-digit prefix, digit runs with optional spaces and '.' or ','
			// separators, optional non-digit suffix.
			Pattern stringPricePattern = Pattern.compile("(\\D+)?((?:\\s?\\d+[.,]?)+)(\\D+)?");
			Matcher stringPriceMatch = stringPricePattern.matcher(m_StringPrice);

			if (stringPriceMatch.find())
			{
				try
				{
					// US format so '.' is the decimal point once separators are normalised below,
					// whatever the device locale.
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

					String currencyPrefix = stringPriceMatch.group(1);
					// The store writes the price in its own locale, not the device's: a separator before three digits groups them, the other one is the decimal point
					String priceValue = stringPriceMatch.group(2).replaceAll( "[\\s]", "").replaceAll("[.,](?=\\d{3})", "").replace(',', '.');
					String currencySuffix = stringPriceMatch.group(3);

					// Prefix wins over suffix, and "?" is used when neither exists. Example:
					// "1.234,56 €" yields 1234.56, symbol "€", format "%n €".
					m_CurrencySymbol = (currencyPrefix != null ? currencyPrefix : (currencySuffix != null ? currencySuffix : "?"));
					// trim() leaves the non-breaking space U+00A0, so it is removed explicitly.
					m_CurrencySymbol = m_CurrencySymbol.replaceAll("\u00A0","").trim();
					m_NumericPrice = numberFormat.parse(priceValue).floatValue();

					m_PriceFormat =
						(currencyPrefix != null ? currencyPrefix.trim() + " " : "") +
						"%n" +
						(currencySuffix != null ? " " + currencySuffix.trim() : "");
				}
				catch (Exception ex)
				{
					// Any parse failure gives the same 0 and "?" values as no match at all.
					m_NumericPrice = 0;
					m_CurrencySymbol = "?";
					m_PriceFormat = "?";
				}
			}
			else
			{
				m_NumericPrice = 0;
				m_CurrencySymbol = "?";
				m_PriceFormat = "?";
			}
		}
	}

	static final int PRODUCT_TYPE_ENTITLEMENT = 1;
	static final int PRODUCT_TYPE_CONSUMABLE = 2;
	static final int PRODUCT_TYPE_SUBSCRIPTION = 3;
	
	void init(final String publicKey, int callbackId);
	void queryInventory(int callbackId);
	void querySkuInfo(final String productIds, int callbackId);
	
	void purchase(final String productId, final String developerString, final int callbackId);
	void consume(final String productId, final int callbackId);
	void acknowledge(final String productId, final int callbackId);
	
	void openStorePage(final String packageName);
};
