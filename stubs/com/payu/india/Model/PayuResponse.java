// Stand-in for the gateway's answer object: the fields the checkout core reads, filled by the stand-in tasks.
package com.payu.india.Model;

import com.payu.india.Model.QuickPay.RecommendedOptions;
import com.payu.india.Model.adsinformation.AdsInformationResponse;
import com.payu.paymentparamhelper.PostData;

import org.json.JSONObject;

import java.util.ArrayList;

public class PayuResponse {
    public PostData responseStatus;
    public JSONObject rawResponse;
    public ArrayList<Emi> ccemi = new ArrayList<>(), dcemi = new ArrayList<>(), cardlessemi = new ArrayList<>();
    public ArrayList<PaymentDetails> cashCard = new ArrayList<>(), mealCard = new ArrayList<>(), netBanks = new ArrayList<>(),
            siBankList = new ArrayList<>(), neftRtgs = new ArrayList<>(), creditCard = new ArrayList<>(), debitCard = new ArrayList<>(),
            standingInstructions = new ArrayList<>(), closedLoopWallet = new ArrayList<>();
    public ArrayList<Bnpl> bnpl = new ArrayList<>();
    public ArrayList<String> upiSISupportedHandles = new ArrayList<>(), downIssuingBanks = new ArrayList<>();
    public Upi upi, genericIntent, googleTez, googleTezOmni;
    public boolean isUPIAvailableFoSI, isUPIIntentAvailableForSI, isNBAvailableFoSI, isCreditCardAvailableFoSI, isDebitCardAvailableFoSI;
    public ArrayList<StoredCard> storedCards;
    public MerchantInfo merchantInfo;
    public TaxSpecification taxSpecification;
    public CardInformation cardInformation;
    public SodexoCardInfo sodexoCardInfo;
    public ArrayList<EligibleEmiBins> eligibleEmiBins;
    public LookupDetails lookupDetails;
    public IfscCodeDetails ifscCodeDetails;
    public FetchOfferDetails fetchofferDetails;
    public ValidateOfferDetails validateOfferDetails;
    public AdsInformationResponse adsInformation;
    public ArrayList<SavedOption> savedOption;
    public ArrayList<RecommendedOptions> recommendedOptions;

    private static boolean has(ArrayList<?> l) { return l != null && !l.isEmpty(); }

    public boolean isEmiAvailable() { return has(ccemi) || has(dcemi) || has(cardlessemi); }
    public boolean isCCEmiAvailable() { return has(ccemi); }
    public boolean isDCEmiAvailable() { return has(dcemi); }
    public boolean isCardLessEmiAvailable() { return has(cardlessemi); }
    public boolean isCashCardAvailable() { return has(cashCard); }
    public boolean isSodexoAvailable() { return has(mealCard); }
    public boolean isSIBankListAvailable() { return has(siBankList); }
    public boolean isCreditCardAvailable() { return has(creditCard); }
    public boolean isDebitCardAvailable() { return has(debitCard); }
    public boolean isNetBanksAvailable() { return has(netBanks); }
    public boolean isNEFTRTGSAvailable() { return has(neftRtgs); }
    public boolean isGenericIntentAvailable() { return genericIntent != null; }
    public boolean isUpiAvailable() { return upi != null; }
    public boolean isGoogleTezAvailable() { return googleTez != null; }
    public boolean isGoogleTezOmniAvailable() { return googleTezOmni != null; }
    public boolean isPhonePeIntentAvailable() {
        if (cashCard != null) for (PaymentDetails d : cashCard) if ("PHONEPE".equals(d.bankCode) || "PPINTENT".equals(d.bankCode)) return true;
        return false;
    }
    public boolean isBnplAvailable() { return has(bnpl); }
    public boolean isClosedLoopWalletPayAvailable() { return has(closedLoopWallet); }
    public boolean isCardInformationAvailable() { return cardInformation != null; }
    public boolean isEligibleEmiBinsAvailable() { return has(eligibleEmiBins); }
    public boolean isIFSCDetailsAvailable() { return ifscCodeDetails != null; }

    public static class MerchantInfo {
        public String walletIdentifier, logo;
        public Integer retryCount;
        public ArrayList<String> oneClickPayBankCodes = new ArrayList<>();
        public MerchantParamInfo merchantParamInfo;
    }

    public static class MerchantParamInfo {
        public boolean isAdsEnabled, isQuickPayEnabled;
    }

    public static class TaxSpecification {
        public String mealCardTaxValue, emiTaxValue, ccTaxValue, dcTaxValue, bnplTaxValue, upiTaxValue, neftRtgsTaxValue,
                cashTaxValue, nbTaxValue, enachTaxValue, clwTaxValue;
    }

    public static class StoredCard {
        public String issuingBank, cardToken, maskedCardNumber, expiryMonth, expiryYear, cardMode, cardBrand, isDomestic, cardBin;
    }

    public static class CardInformation {
        public boolean isDomestic, isSiSupported;
        public String cardType, cardCategory, issuingBank;
    }

    public static class SodexoCardInfo {
        public String cardBalance, cardNo, cardName;
    }

    public static class IfscCodeDetails {
        public String bank, city, ifsc, micr, state, branch, office, address, contact, district;
    }

    public static class FetchOfferDetails {
        public ArrayList<OfferDetail> payuOfferList = new ArrayList<>();
    }

    public static class OfferDetail {
        public String type, offerKey, title, description, tnc, tncLink, offerType, validFrom, validTo;
        public double minTxnAmount, maxTxnAmount;
        public boolean isNoCostEmi;
        public DiscountDetail discountDetails;
        public ArrayList<OfferPaymentOption> paymentOptionOfferinfolist = new ArrayList<>(), banksListForCards = new ArrayList<>(),
                networkListForCards = new ArrayList<>();
        public ArrayList<EmiOfferOption> eMiOptionInOffersArrayList = new ArrayList<>();
    }

    public static class DiscountDetail {
        public String discountPercentage, discountType;
        public double maxDiscount, discount, discountedAmount;
    }

    public static class OfferPaymentOption {
        public String title, paymentCode, paymentOptionName;
    }

    public static class EmiOfferOption {
        public String bankCode, emiType;
        public ArrayList<OfferPaymentOption> paymentOptionOfferinfoArrayList = new ArrayList<>();
    }

    public static class ValidateOfferDetails {
        public String mid, amount, paymentCode;
        public Boolean isValid;
        public ValidateOfferDiscount validateOfferdiscount;
        public ValidateOfferInformation validateOfferInfo;
    }

    public static class ValidateOfferDiscount {
        public String offerKey, offerType, discountType;
        public Double discount, discountedAmount;
    }

    public static class ValidateOfferInformation {
        public String offerKey, offerType, title, description, validFrom, validTo, tnc, tncLink, discountType, offerPercentage, status;
        public Double maxDiscountPerTxn, minTxnAmount, maxTxnAmount;
        public boolean isNce, disallowTransactionInvalidOffer;
    }

    public static class SavedOption {
        public String paymentType, pgTitle, ibiboCode, pgDetails, cardToken, cardNumber, cardBin, cardScheme, cardType, expiryMonth, expiryYear, vpa;
        public boolean isPgUP = true;
    }
}
