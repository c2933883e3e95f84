package dev.telnelor.plugin.services.secrets.analyzers

import dev.telnelor.plugin.models.FindingAnalysis
import dev.telnelor.plugin.models.RawSecret
import java.util.regex.Pattern

/**
 * MULTILINE makes ^ and $ match at each line break, so find() can succeed on one line of a
 * multi-line secret.
 */
const val FLAGS = Pattern.MULTILINE

/**
 * Branch order matters because the first true branch wins. A null result means no harmless
 * explanation was found.
 */
fun analyzeGenericApiKeySecret(finding: RawSecret): FindingAnalysis? {
    // A null secret becomes empty, which matches no branch and yields null.
    val rawSecret = finding.secret ?: ""

    val analysis = analyzeSecret(rawSecret)
    return when {

        // A UUID also contains hyphens, so this must stay ahead of the hyphen-only check.
        analysis.isPossibleUuid -> {
            FindingAnalysis("is_uuid")
        }

        analysis.justSaysPassword -> {
            FindingAnalysis("plain_passwd")
        }

        analysis.isEthereumAddress -> {
            FindingAnalysis("looks_like_eth_addr")
        }

        // Exactly one of '_' or '-' is present, for example "api_key" or "api-key".
        analysis.containsUnderscores && !analysis.containsHyphens -> {
            FindingAnalysis("possible_variable")

        }
        analysis.containsHyphens && !analysis.containsUnderscores -> {
            FindingAnalysis("possible_variable")

        }

        // Lets analyze if it contains any underscore or hyphens. If so, we can probably assume its a variable. Buuuut,
        // when it contains both _ and - we cant be sure,
        analysis.containsHyphens && analysis.containsUnderscores -> null


        // Lets analyze if it contains ANY special characters. If so, we can probably assume its a password
        analysis.specialCharacters.isNotEmpty() -> {
            // The special-character class is [^A-Za-z], so digits also land here. "abc123" returns
            // null.
            null
        }

        analysis.lowerCaseLetters.isEmpty() && analysis.upperCaseLetters.isNotEmpty() -> {
            null
        }

        // Lets analyze if it contains even MORE than 4 upper case letters, that is almost a guarantee that it is
        // a constant or variable. Since the analysis for lower case letter down here happens before this one, we know
        // that we have at least one upper case letter (And propably many more)
        analysis.upperCaseLetters.size > 4 && analysis.lowerCaseLetters.isNotEmpty() -> {
            FindingAnalysis("possible_variable")
        }

        // Lets analyze  if the string is camel cased. Its a strong indicator for coded variables
        analysis.isCamelCasedString && analysis.upperCaseLetters.isNotEmpty()-> {
            FindingAnalysis("possible_variable")
        }

        // A string made only of letters that starts with an upper case letter is treated as a variable name.
        analysis.isUpperCasedString  -> {
            FindingAnalysis("possible_variable")
        }

        else -> null
    }
}

/**
 * The patterns are recompiled on every call.
 */
fun analyzeSecret(secret: String): TSecretAnalysis {
    val isUUIDRegex = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\$", FLAGS)
    val isCamelCasedRegex = Pattern.compile("^([a-z][A-Za-z]*)+\$", FLAGS)
    val isUpperCasedRegex = Pattern.compile("^([A-Z][A-Za-z]*)+\$", FLAGS)
    val containsWhitespace = Pattern.compile("\\s", FLAGS)
    val isLowerCaseLetterRegex = Pattern.compile("^([a-z]){1}", FLAGS)
    val isUpperCaseLetterRegex = Pattern.compile("^([A-Z]){1}", FLAGS)
    // '_', '-', digits and whitespace all count as special characters.
    val isSpecialCharacterRegex = Pattern.compile("[^A-Za-z]{1}", FLAGS)
    val isUnderScoreRegex = Pattern.compile("^(_){1}", FLAGS)
    val isHyphenRegex = Pattern.compile("^(-){1}", FLAGS)
    val isEthereumAddressRegex = Pattern.compile("^0x[a-fA-F0-9]{40}\$", FLAGS)


    val result = TSecretAnalysis()


    for (char in secret) {


        if (isLowerCaseLetterRegex.matcher(char.toString()).find()) {
            result.lowerCaseLetters.add(char)
        }

        if (isUpperCaseLetterRegex.matcher(char.toString()).find()) {
            result.upperCaseLetters.add(char)
        }

        if (isSpecialCharacterRegex.matcher(char.toString()).find()) {
            result.specialCharacters.add(char)
        }

        if (isUnderScoreRegex.matcher(char.toString()).find()) {
            result.containsUnderscores = true
        }

        if (isHyphenRegex.matcher(char.toString()).find()) {
            result.containsHyphens = true
        }
    }

    // Doing a pretty straightforward check if the secret is ...Password or just "Password"
    val probablyAPassword = listOf(
        "Password",
        "PASSWORD",
        "password",
        "\"Password\"",
        "\"ChangeUserPassword\"",
        "\"ConfirmPassword\"",
        "\"ChangePassword\"",
        "\"password\"",
        "\"updatedPassword\"",
        "\"newPassword\"",
        "\"Wachtwoord\"",
        "\"Paswoord\"",
        "\"PASSWORD\"",
    )

    // An exact list match, or a quoted PASSWORD/password/Password substring anywhere in the
    // secret.
    if (probablyAPassword.contains(secret) || secret.contains("PASSWORD\"") ||
        secret.contains("\"PASSWORD") ||
        secret.contains("'PASSWORD") ||
        secret.contains("PASSWORD'") ||
        secret.contains("password\"") ||
        secret.contains("\"password") ||
        secret.contains("'password") ||
        secret.contains("password'") ||
        secret.contains("Password\"") ||
        secret.contains("Password'")
    ) {
        result.justSaysPassword = true
    }

    // Only lowercase hex matches, so an uppercase UUID is not flagged.
    if (isUUIDRegex.matcher(secret).find()) {
        result.isPossibleUuid = true
    }

    if (containsWhitespace.matcher(secret).find()) {
        result.containsWhitespace = true
    }

    if (isCamelCasedRegex.matcher(secret).find()) {
        result.isCamelCasedString = true
    }

    if (isUpperCasedRegex.matcher(secret).find()) {
        result.isUpperCasedString = true
    }

    // This needs exactly 42 characters: "0x" plus 40 hex digits.
    if (isEthereumAddressRegex.matcher(secret).find()) {
        result.isEthereumAddress = true
    }


    return result

}
