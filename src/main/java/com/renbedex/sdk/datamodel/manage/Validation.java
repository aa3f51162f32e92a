/*
 * Turns the platform's Auth settings into one of three recipient validation kinds:
 * question-and-answer challenges, SMS, or email. The constructor reads the scheme once and fills
 * only the fields that kind uses; the rest stay null or false. Type's toString gives localized
 * labels, so it needs RenbeDex's application context.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.esl.Auth;
import com.renbedex.sdk.backend.datastore.esl.Challenge;

@Keep
public class Validation
{
	@Keep
	public enum Type
	{
		EMAIL, SMS, QaA;

		@Override
		public String toString()
		{
			String typeString;

			switch (this)
			{
				case EMAIL:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.email);
					break;
				}
				case SMS:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.sms);
					break;
				}
				case QaA:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.QandA);
					break;
				}
				default:
				{
					typeString = "";
					break;
				}
			}

			return typeString;
		}
	}

	@Nullable
	private String cellphone;
	@Nullable
	private String question1;
	@Nullable
	private String answer1;
	private boolean maskAnswer1;
	@Nullable
	private String question2;
	@Nullable
	private String answer2;
	private boolean maskAnswer2;
	/**
	 * Always set by the constructor, since the default branch covers every scheme that is not
	 * CHALLENGE or SMS.
	 */
	private Type type;

	/**
	 * Initialize this object from the Auth object that is returned by the Platform.
	 *
	 * @param auth the Auth object from which to initialize this object.
	 */
	public Validation(Auth auth)
	{
		// A null Auth is handled as email validation, and any unrecognized scheme string also ends
		// up as EMAIL.
		String scheme = auth == null ? "EMAIL" : auth.getScheme();

		switch (scheme)
		{
			case "CHALLENGE":
			{
				// Needs at least one challenge. The second pair is read only when there are
				// exactly two, so with one challenge question2 stays null and with three or more
				// only the first is used.
				Challenge challenge = auth.getChallenges().get(0);
				this.question1 = challenge.getQuestion();
				this.answer1 = challenge.getAnswer();
				this.maskAnswer1 = challenge.isMaskInput();

				if (auth.getChallenges().size() == 2)
				{
					challenge = auth.getChallenges().get(1);
					this.question2 = challenge.getQuestion();
					this.answer2 = challenge.getAnswer();
					this.maskAnswer2 = challenge.isMaskInput();
				}

				this.type = Type.QaA;
				break;
			}

			case "SMS":
			{
				// The phone number is taken from the first challenge's question field, not from a
				// separate property.
				this.cellphone = auth.getChallenges().get(0).getQuestion();
				this.type = Type.SMS;
				break;
			}
			default:
			{
				this.type = Type.EMAIL;
				break;
			}
		}
	}

	@Nullable
	public String getCellphone() {
		return cellphone;
	}

	@Nullable
	public String getQuestion1() {
		return question1;
	}

	@Nullable
	public String getAnswer1() {
		return answer1;
	}

	public boolean isMaskAnswer1() {
		return maskAnswer1;
	}

	@Nullable
	public String getQuestion2() {
		return question2;
	}

	@Nullable
	public String getAnswer2() {
		return answer2;
	}

	public boolean isMaskAnswer2() {
		return maskAnswer2;
	}

	public Type getType() {
		return type;
	}
}
