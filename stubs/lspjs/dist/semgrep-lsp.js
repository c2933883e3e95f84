// Stand-in for the Semgrep language server that the plugin bundles, used by the plugin's tests and example (stubs/).
// Reports every `pattern-regex` match of the Semgrep YAML rules under initializationOptions.rulesPath.
// Run as: node semgrep-lsp.js --stdio (other args are ignored). Logs go to stderr; stdout is the protocol.
'use strict';

const fs = require('fs');
const path = require('path');
const url = require('url');
const YAML = require('yaml');
const { minimatch } = require('minimatch');
const { createConnection, TextDocumentSyncKind } = require('vscode-languageserver/node');

const connection = createConnection(process.stdin, process.stdout);
const log = (msg) => process.stderr.write(`[semgrep-lsp stub] ${msg}\n`);

const SEVERITIES = { ERROR: 1, WARNING: 2, INFO: 3 };
const JS = ['.js', '.jsx', '.mjs', '.cjs'], TS = ['.ts', '.tsx'], PY = ['.py'];
const EXTENSIONS = { javascript: JS, js: JS, typescript: TS, ts: TS, python: PY, py: PY };

let rulesPath = null;
let excludes = [];
let rules = [];
const openPaths = new Set();

function findRuleFiles(dir) {
    if (!fs.existsSync(dir)) return []; // a missing folder means no rules
    const entries = fs.readdirSync(dir, { withFileTypes: true });
    entries.sort((a, b) => a.name.localeCompare(b.name));
    const files = [];
    for (const entry of entries) {
        const full = path.join(dir, entry.name);
        if (entry.isDirectory()) files.push(...findRuleFiles(full));
        else if (entry.isFile() && /\.ya?ml$/i.test(entry.name)) files.push(full);
    }
    return files;
}

// Semgrep prefixes a rule id with the rule file's folder (relative to the rules root), dotted.
function rulePrefix(file) {
    const rel = path.relative(rulesPath, path.dirname(file));
    return rel ? rel.split(path.sep).join('.') + '.' : '';
}

// Known language names restrict the rule to their extensions; any unknown name ("generic", ...) means no filter.
function extensionsFor(languages) {
    if (!Array.isArray(languages) || languages.length === 0) return null;
    const exts = [];
    for (const lang of languages) {
        const known = EXTENSIONS[String(lang).toLowerCase()];
        if (!known) return null;
        exts.push(...known);
    }
    return exts;
}

// JavaScript has no inline flag groups, so a leading (?i) / (?s) is turned into a RegExp flag.
function compile(source) {
    const inline = /^\(\?([ims]+)\)/.exec(source);
    const extra = inline ? inline[1].replace(/m/g, '') : '';
    return new RegExp(inline ? source.slice(inline[0].length) : source, 'gm' + [...new Set(extra)].join(''));
}

function loadRules() {
    rules = [];
    if (!rulesPath) return;
    for (const file of findRuleFiles(rulesPath)) {
        let doc;
        try {
            doc = YAML.parse(fs.readFileSync(file, 'utf8'));
        } catch (e) {
            log(`cannot read rule file ${file}: ${e.message}`);
            continue;
        }
        for (const rule of (doc && Array.isArray(doc.rules)) ? doc.rules : []) {
            if (!rule || !rule.id || typeof rule['pattern-regex'] !== 'string') continue;
            try {
                rules.push({
                    code: rulePrefix(file) + rule.id,
                    message: String(rule.message || rule.id),
                    severity: SEVERITIES[String(rule.severity).toUpperCase()] || SEVERITIES.WARNING,
                    extensions: extensionsFor(rule.languages),
                    regex: compile(rule['pattern-regex']),
                });
            } catch (e) {
                log(`skipping rule ${rule.id} in ${file}: ${e.message}`);
            }
        }
    }
    log(`loaded ${rules.length} rule(s) from ${rulesPath}`);
}

function isExcluded(filePath) {
    const p = filePath.split(path.sep).join('/');
    return excludes.some((glob) => minimatch(p, glob, { matchBase: true, dot: true }));
}

function positionAt(lineStarts, offset) {
    let line = 0;
    while (line + 1 < lineStarts.length && lineStarts[line + 1] <= offset) line++;
    return { line, character: offset - lineStarts[line] };
}

function scan(filePath, text) {
    const diagnostics = [];
    if (!isExcluded(filePath)) {
        const ext = path.extname(filePath).toLowerCase();
        const lineStarts = [0];
        for (const m of text.matchAll(/\r\n|\r|\n/g)) lineStarts.push(m.index + m[0].length);
        for (const rule of rules) {
            if (rule.extensions && !rule.extensions.includes(ext)) continue;
            for (const m of text.matchAll(rule.regex)) {
                diagnostics.push({
                    range: { start: positionAt(lineStarts, m.index), end: positionAt(lineStarts, m.index + m[0].length) },
                    severity: rule.severity,
                    code: rule.code,
                    source: 'Semgrep',
                    message: rule.message,
                });
            }
        }
    }
    connection.sendDiagnostics({ uri: url.pathToFileURL(filePath).href, diagnostics });
}

function scanFromDisk(filePath) {
    let text;
    try {
        text = fs.readFileSync(filePath, 'utf8');
    } catch (e) {
        log(`cannot read ${filePath}: ${e.message}`);
        text = '';
    }
    scan(filePath, text);
}

// Documents are named by their file:// URI.
function toPath(uri) {
    return url.fileURLToPath(uri);
}

connection.onInitialize((params) => {
    let options = params.initializationOptions || {};
    if (typeof options === 'string') options = JSON.parse(options);
    rulesPath = options.rulesPath || null;
    excludes = Array.isArray(options.exclude) ? options.exclude.filter((g) => typeof g === 'string') : [];
    loadRules();
    return {
        capabilities: {
            textDocumentSync: { openClose: true, change: TextDocumentSyncKind.None, save: { includeText: false } },
        },
    };
});

connection.onDidOpenTextDocument(({ textDocument }) => {
    const filePath = toPath(textDocument.uri);
    openPaths.add(filePath);
    scan(filePath, textDocument.text);
});

connection.onDidSaveTextDocument(({ textDocument }) => {
    const filePath = toPath(textDocument.uri);
    openPaths.add(filePath);
    scanFromDisk(filePath);
});

connection.onDidCloseTextDocument(({ textDocument }) => {
    const filePath = toPath(textDocument.uri);
    openPaths.delete(filePath);
    connection.sendDiagnostics({ uri: url.pathToFileURL(filePath).href, diagnostics: [] });
});

connection.onNotification('semgrep/refreshRules', () => {
    loadRules();
    for (const filePath of openPaths) scanFromDisk(filePath);
});

connection.onShutdown(() => null);
connection.onExit(() => process.exit(0));

connection.listen();
